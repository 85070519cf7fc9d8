/*
 * Pairs a timestamp with a ContentValues row. Both are set once in the constructor, and getValues
 * returns that same object rather than a copy.
 */
package app.data;

import android.content.ContentValues;

public class ContentRecord {
    private long timestamp;
    private ContentValues values;

    public ContentRecord(long timestamp, ContentValues values) {
        this.timestamp = timestamp;
        this.values = values;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ContentValues getValues() {
        return values;
    }
}
