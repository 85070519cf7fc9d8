// Stand-in for Play Billing's PurchaseHistoryRecord (no Play Store here): b() purchase time,
// c() purchase token, e() product ids.
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    /**
     * Play Billing's record is parsed from JSON instead.
     */
    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public long b() {
        return purchase.b();
    }

    public String c() {
        return purchase.c();
    }

    public ArrayList<String> e() {
        return purchase.e();
    }
}
