// Stand-in for Google's UMP ConsentRequestParameters (com.google.android.ump.ConsentRequestParameters) and
// its Builder, under the obfuscated names v2.d_2 / v2.d_2.a_2: b(boolean) = setTagForUnderAgeOfConsent,
// a() = build.
package v2;

public class d_2 {

    private final boolean tagForUnderAgeOfConsent;

    d_2(boolean tagForUnderAgeOfConsent) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /** Stand-in for ConsentRequestParameters.Builder. */
    public static class a_2 {
        private boolean tagForUnderAgeOfConsent;

        /** setTagForUnderAgeOfConsent */
        public a_2 b(boolean tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(tagForUnderAgeOfConsent);
        }
    }
}
