/*
 * Mutable record for one timeline entry, holding its ids, its time in milliseconds, its texts, and
 * an expanded flag that starts false.
 */
package app.timeline;

public class TimeLineItem {

    public long entryId;
    public long timestamp;
    public String title;
    public String description;
    public boolean expanded;

    public TimeLineItem(long entryId, long timestamp, String title, String description) {
        this.entryId = entryId;
        this.timestamp = timestamp;
        this.title = title;
        this.description = description;
        this.expanded = false;
    }
}
