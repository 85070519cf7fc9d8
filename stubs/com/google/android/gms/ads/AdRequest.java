// Stand-in for the Google Mobile Ads AdRequest and its Builder; it is the W0.g_2 the obfuscated code names.
// No ad server reads the request here, so network extras are accepted and not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest extends W0.g_2 {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
