// Stand-in for Play Billing's PurchasesResponseListener (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesResult(com.android.billingclient.api.d_2 billingResult, List purchases);
}
