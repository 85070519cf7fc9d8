// Stand-in for Firebase's com.google.firebase.analytics.connector.AnalyticsConnector (no Firebase
// here), in the package of the vendored AnalyticsConnectorImpl that implements it.
package app.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AnalyticsConnector {

    Map getUserProperties(boolean includeInternal);

    List getConditionalUserProperties(String name, String prefix);

    void setUserProperty(String origin, String name, Object value);

    void clearConditionalUserProperty(String name, String eventName, Bundle eventParams);

    void registerListener(ConditionalUserProperty property);

    void logEvent(String origin, String name, Bundle params);

    int getMaxUserProperties(String origin);

    /**
     * Lacks the Firebase class's triggered, timed-out and expired event names and params, and
     * triggeredTimestamp.
     */
    class ConditionalUserProperty {
        public String origin;
        public String name;
        public Object value;
        public String triggerEventName;
        public long triggerTimeout;
        public long timeToLive;
        public boolean active;
        public long creationTimestamp;
    }
}
