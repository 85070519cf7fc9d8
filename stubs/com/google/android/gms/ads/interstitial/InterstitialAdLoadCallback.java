// Stand-in for the Google Mobile Ads InterstitialAdLoadCallback: onAdLoaded receives the loaded
// InterstitialAd (as an Object, the erasure of the real AdLoadCallback<InterstitialAd>.onAdLoaded).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded(Object ad) {
    }
}
