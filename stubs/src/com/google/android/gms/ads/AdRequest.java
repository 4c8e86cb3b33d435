// Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here): asks for nothing.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    /** The test-device id that stands for an emulator. */
    public static final String a = "emulator";

    public static final class Builder {

        /** Sets the location. */
        public Builder a(Location location) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        /** Adds a test device. */
        public Builder a(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }

        public AdRequest build() {
            return a();
        }
    }
}
