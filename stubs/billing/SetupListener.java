// Stand-in for Play Billing's BillingClientStateListener (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

public interface SetupListener {
    void onSetupFinished(com.android.billingclient.api.d_2 billingResult);

    void onDisconnected();
}
