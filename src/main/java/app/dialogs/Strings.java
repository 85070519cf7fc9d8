/*
 * Holds string resource ids of the store addresses; the text itself comes from Resources.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

/** Web addresses of the store listing, used when the Play Store app is missing. */
public abstract class Strings {
    public static final int storeAppUrl = R.string.uikit_store_app_url;
    public static final int storeDeveloperUrl = R.string.uikit_store_developer_url;
}
