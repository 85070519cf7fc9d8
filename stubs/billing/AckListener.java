// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

public interface AckListener {
    /**
     * The Play Billing callback gets only the result, not a token.
     */
    void onAcknowledged(com.android.billingclient.api.d_2 billingResult, String purchaseToken);
}
