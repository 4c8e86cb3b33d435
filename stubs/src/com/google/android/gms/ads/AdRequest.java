// Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here): asks for nothing.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    /** The test-device id that stands for an emulator. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
