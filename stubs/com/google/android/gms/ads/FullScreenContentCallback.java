// Stand-in for the Google Mobile Ads FullScreenContentCallback: the interstitial's shown, dismissed
// and failed-to-show events.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
