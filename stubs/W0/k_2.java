// Stand-in for the Google Mobile Ads FullScreenContentCallback under its obfuscated name W0.k_2:
// b = onAdDismissedFullScreenContent, c = onAdFailedToShowFullScreenContent, e = onAdShowedFullScreenContent.
package W0;

public abstract class k_2 {
    public void b() {
    }

    public void c(b_2 adError) {
    }

    public void e() {
    }
}
