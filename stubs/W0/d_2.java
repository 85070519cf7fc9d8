// Stand-in for the Google Mobile Ads AdListener under its obfuscated name W0.d_2:
// S = onAdClicked, h = onAdFailedToLoad, k = onAdImpression, n = onAdLoaded.
package W0;

public abstract class d_2 {
    public void S() {
    }

    public void h(l_2 error) {
    }

    public void k() {
    }

    public void n() {
    }
}
