// Stand-in for Firebase Remote Config. No config server exists here, so the config answers with its
// defaults (read from the XML defaults resource).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private int defaultsRes;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** There is no fetching, so the settings change nothing. */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Only records the resource: nothing is loaded, and getString gives "" until a complete
     * listener on fetchAndActivate's task has run; the real call loads the defaults and returns a
     * Task.
     */
    public void setDefaultsAsync(int defaultsRes) {
        this.defaultsRes = defaultsRes;
    }

    /** Nothing to fetch; the active values are the defaults. */
    public Task<Boolean> fetchAndActivate() {
        // getResult() on this task gives null, not the Boolean the real task yields.
        return new Task<Boolean>(new Task.Preparation() {
            public boolean run(Context context) {
                return loadDefaults(context);
            }
        });
    }

    synchronized boolean loadDefaults(Context context) {
        if (defaultsRes == 0) {
            return true;
        }
        try {
            XmlResourceParser parser = context.getResources().getXml(defaultsRes);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
            parser.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized String getString(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
