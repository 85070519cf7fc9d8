// Stand-in for Play Billing's SkuDetails (no Play Store here): a() title, b() price, c() product id.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    /**
     * Play Billing's SkuDetails parses one JSON string instead.
     */
    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String a() {
        return title;
    }

    public String b() {
        return price;
    }

    public String c() {
        return sku;
    }
}
