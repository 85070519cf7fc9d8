// Stand-in for the Google Mobile Ads AdRequest under its obfuscated name W0.g_2.
// com.google.android.gms.ads.AdRequest (built by its Builder) is this type.
package W0;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    protected final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

    /** getNetworkExtrasBundle: the extras added for one adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }
}
