// Stand-in for Play Billing's PurchasesUpdatedListener (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

import java.util.List;

public interface PurchasesUpdateListener {
    void onPurchasesUpdated(com.android.billingclient.api.d_2 result, List purchases);
}
