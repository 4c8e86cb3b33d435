/*
 * Wraps one zzx client, which is passed to zzaa.a and then kept in a final field; the nested
 * Config, Builder and Session classes are empty.
 */
package com.torvovel.lwp.timeofday.analytics;

import com.google.android.gms.common.internal.zzaa;
import com.google.android.gms.measurement.internal.zzx;

public final class Tracker {
    private final zzx client;

    public Tracker(zzx client) {
        zzaa.a(client);
        this.client = client;
    }

    public static class Config {
    }

    public static class Builder {
    }

    public static class Session {
    }
}
