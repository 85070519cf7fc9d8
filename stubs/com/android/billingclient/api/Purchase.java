// Stand-in for Play Billing's Purchase (no Play Store here): b() purchase time, c() purchase token,
// e() product ids.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private final ArrayList<String> skus;
    private final long purchaseTime;
    private final String purchaseToken;

    /**
     * Play Billing builds Purchase from JSON and a signature instead.
     */
    public Purchase(String sku, long purchaseTime, String purchaseToken) {
        this.skus = new ArrayList<String>();
        this.skus.add(sku);
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public long b() {
        return purchaseTime;
    }

    public String c() {
        return purchaseToken;
    }

    public ArrayList<String> e() {
        return new ArrayList<String>(skus);
    }
}
