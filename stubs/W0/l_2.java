// Stand-in for the Google Mobile Ads LoadAdError under its obfuscated name W0.l_2.
package W0;

public class l_2 extends b_2 {
}
