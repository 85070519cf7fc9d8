// Stand-in for Play services' AppMeasurementSdk (com.google.android.gms.measurement.api); no
// measurement service here. It keeps the user properties and conditional user properties it is
// given in memory and answers from them; logged events are not kept, since nothing reads them back.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {
    public static final int MAX_USER_PROPERTIES = 25;

    private final Map<String, Object> userProperties = new HashMap<String, Object>();
    private final List<Bundle> conditionalProperties = new ArrayList<Bundle>();

    /**
     * Drops the event, while the real SDK passes it to the measurement service.
     */
    public void logEvent(String origin, String name, Bundle params) {
    }

    public synchronized void setUserProperty(String origin, String name, Object value) {
        userProperties.put(name, value);
    }

    public synchronized Map<String, Object> getUserProperties(String origin, String prefix, boolean includeInternal) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : userProperties.entrySet()) {
            if (!includeInternal && e.getKey().startsWith("_")) continue;
            if (prefix != null && !e.getKey().startsWith(prefix)) continue;
            map.put(e.getKey(), e.getValue());
        }
        return map;
    }

    public synchronized void setConditionalUserProperty(Bundle property) {
        conditionalProperties.add(new Bundle(property));
    }

    public synchronized List<Bundle> getConditionalUserProperties(String name, String prefix) {
        List<Bundle> list = new ArrayList<Bundle>();
        for (Bundle b : conditionalProperties) {
            String n = b.getString("name");
            if (name != null && !name.equals(n)) continue;
            if (prefix != null && (n == null || !n.startsWith(prefix))) continue;
            list.add(new Bundle(b));
        }
        return list;
    }

    public synchronized void clearConditionalUserProperty(String name, String eventName, Bundle eventParams) {
        for (int i = conditionalProperties.size() - 1; i >= 0; i--) {
            if (name != null && name.equals(conditionalProperties.get(i).getString("name")))
                conditionalProperties.remove(i);
        }
    }

    public int getMaxUserProperties(String origin) {
        return MAX_USER_PROPERTIES;
    }
}
