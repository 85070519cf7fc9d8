// Stand-in for the Google Mobile Ads InterstitialAdLoadCallback under its obfuscated name j1.b_2:
// a = onAdFailedToLoad, b = onAdLoaded (the loaded j1.a_2).
package j1;

public abstract class b_2 {
    public void a(com.google.android.gms.ads.LoadAdError loadAdError) {
    }

    public void b(Object ad) {
    }
}
