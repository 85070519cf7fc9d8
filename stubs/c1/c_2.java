// Stand-in for the Google Mobile Ads OnInitializationCompleteListener under its obfuscated name c1.c_2
// (a = onInitializationComplete).
package c1;

public interface c_2 {
    void a(b_2 initializationStatus);
}
