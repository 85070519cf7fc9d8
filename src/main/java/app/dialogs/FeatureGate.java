/*
 * Feature switch whose check ignores the context and always answers false.
 */
package app.dialogs;

import android.content.Context;

public class FeatureGate {
    public FeatureGate() {
    }

    public boolean isEnabled(Context context) {
        return false;
    }
}
