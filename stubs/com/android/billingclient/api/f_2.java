// Stand-in for Play Billing's SkuDetailsParams under its obfuscated name f_2 (no Play Store here).
// c() is newBuilder; the builder f_2.a_2 has b(list) setSkusList, c(type) setType, a() build.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    final List<String> skus;
    final String type;

    private f_2(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<String>();
        private String type;

        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<String>(skus);
            return this;
        }

        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        /**
         * A null type passes here; Play Billing's build throws IllegalArgumentException.
         */
        public f_2 a() {
            return new f_2(skus, type);
        }
    }
}
