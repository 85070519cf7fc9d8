// Stand-in for the Google Mobile Ads AdRequest under its obfuscated name W0.g_2.
// com.google.android.gms.ads.AdRequest (built by its Builder) is this type.
package W0;

public class g_2 {
}
