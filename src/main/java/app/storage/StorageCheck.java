/*
 * Reads the package name from the given Context for the storage factories.
 */
package app.storage;

import android.content.Context;

/**
 * Context values the storage factories provide.
 */
abstract class StorageCheck {
    static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
