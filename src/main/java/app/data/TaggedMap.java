/*
 * A map from Long keys to String values that also carries a timestamp, -1 until set, and a label,
 * null until set.
 */
package app.data;

import java.util.HashMap;

public class TaggedMap extends HashMap<Long, String> {
    long timestamp = -1;
    String label = null;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
