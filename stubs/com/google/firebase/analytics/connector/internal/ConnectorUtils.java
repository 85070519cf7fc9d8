// Stand-in for Firebase's analytics connector ConnectorUtils (no Firebase here): name checks and
// the Bundle form of a conditional user property.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.AnalyticsConnector;

public final class ConnectorUtils {
    private ConnectorUtils() {}

    private static boolean isValidName(String name) {
        return name != null && !name.isEmpty() && name.length() <= 40 && !name.startsWith("_")
                && Character.isLetter(name.charAt(0));
    }

    public static boolean isValidOrigin(String origin) {
        return origin != null && !origin.isEmpty();
    }

    public static boolean isValidUserProperty(String origin, String name) {
        return isValidOrigin(origin) && isValidName(name);
    }

    public static boolean isValidEvent(String name, Bundle params) {
        return isValidName(name);
    }

    public static boolean isEventAllowed(String origin, String name, Bundle params) {
        return isValidOrigin(origin) && name != null;
    }

    public static void prepareEventParams(String origin, String name, Bundle params) {
        params.putString("_o", origin);
    }

    public static boolean isValid(AnalyticsConnector.ConditionalUserProperty property) {
        return property != null && isValidOrigin(property.origin) && isValidName(property.name);
    }

    public static Bundle toBundle(AnalyticsConnector.ConditionalUserProperty property) {
        Bundle b = new Bundle();
        b.putString("origin", property.origin);
        b.putString("name", property.name);
        if (property.value != null) b.putString("value", String.valueOf(property.value));
        b.putString("trigger_event_name", property.triggerEventName);
        b.putLong("trigger_timeout", property.triggerTimeout);
        b.putLong("time_to_live", property.timeToLive);
        b.putBoolean("active", property.active);
        b.putLong("creation_timestamp", property.creationTimestamp);
        return b;
    }

    public static AnalyticsConnector.ConditionalUserProperty fromBundle(Bundle b) {
        AnalyticsConnector.ConditionalUserProperty p = new AnalyticsConnector.ConditionalUserProperty();
        p.origin = b.getString("origin");
        p.name = b.getString("name");
        p.value = b.getString("value");
        p.triggerEventName = b.getString("trigger_event_name");
        p.triggerTimeout = b.getLong("trigger_timeout");
        p.timeToLive = b.getLong("time_to_live");
        p.active = b.getBoolean("active");
        p.creationTimestamp = b.getLong("creation_timestamp");
        return p;
    }
}
