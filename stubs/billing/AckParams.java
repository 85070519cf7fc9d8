// Stand-in for Play Billing's AcknowledgePurchaseParams (no Play Store here); see com.android.billingclient.api.a_2.
package billing;

public class AckParams {
    private final String purchaseToken;

    private AckParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AckParams build() {
            // A missing token passes here; Play Billing's build throws instead.
            return new AckParams(purchaseToken);
        }
    }
}
