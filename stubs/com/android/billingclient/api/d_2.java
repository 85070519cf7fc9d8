// Stand-in for Play Billing's BillingResult under its obfuscated name d_2 (no Play Store here).
// b() is getResponseCode (0 OK, 1 user canceled, ...), a() getDebugMessage.
package com.android.billingclient.api;

public class d_2 {
    private final int responseCode;
    private final String debugMessage;

    public d_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
