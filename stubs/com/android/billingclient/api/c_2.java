// Stand-in for Play Billing's BillingFlowParams under its obfuscated name c_2 (no Play Store here).
// a() is newBuilder; the builder's b(SkuDetails) is setSkuDetails and a() build.
package com.android.billingclient.api;

public class c_2 {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public Builder b(SkuDetails skuDetails) {
            return this;
        }

        /**
         * Play Billing's build throws without SkuDetails set.
         */
        public c_2 a() {
            return new c_2();
        }
    }
}
