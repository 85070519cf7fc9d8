// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (the Firebase Analytics SDK, with its
// Event and Param name constants). No Firebase here, and nothing reads logged events back, so
// logEvent sends and keeps nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    /** Event names the code logs. */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    /** Parameter names the code puts in an event's bundle. */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
