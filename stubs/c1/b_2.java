// Stand-in for the Google Mobile Ads InitializationStatus under its obfuscated name c1.b_2.
package c1;

public class b_2 {
}
