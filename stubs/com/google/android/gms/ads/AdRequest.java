// Stand-in for the Google Mobile Ads AdRequest and its Builder; it is the W0.g_2 the obfuscated code names.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest extends W0.g_2 {

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            request.networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
