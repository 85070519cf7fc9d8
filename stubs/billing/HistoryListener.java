// Stand-in for Play Billing's PurchaseHistoryResponseListener (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

import java.util.List;

public interface HistoryListener {
    void onHistoryResult(com.android.billingclient.api.d_2 billingResult, List list);
}
