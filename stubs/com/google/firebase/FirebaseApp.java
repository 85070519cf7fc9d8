// Stand-in for com.google.firebase.FirebaseApp (no Firebase here). One default app; data collection
// is on.
package com.google.firebase;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final FirebaseApp defaultApp = new FirebaseApp(DEFAULT_APP_NAME);

    private final String name;

    public FirebaseApp(String name) {
        this.name = name;
    }

    public static FirebaseApp getInstance() {
        return defaultApp;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultApp() {
        return DEFAULT_APP_NAME.equals(name);
    }

    /**
     * Always true, while the real app reads its stored or manifest setting.
     */
    public boolean isDataCollectionDefaultEnabled() {
        return true;
    }
}
