// Stand-in for Play Billing's SkuDetailsResponseListener (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetailsResult(com.android.billingclient.api.d_2 billingResult, List skuDetailsList);
}
