// Stand-in for the Google Mobile Ads AdError under its obfuscated name W0.b_2. Callers only receive
// it; none reads a code or message, so it carries none.
package W0;

public class b_2 {
}
