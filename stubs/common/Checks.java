// Stand-in for Play services' Preconditions (com.google.android.gms.common.internal.Preconditions),
// which the vendored Firebase code reaches as common.Checks; no Play services here.
package common;

public final class Checks {
    private Checks() {}

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
