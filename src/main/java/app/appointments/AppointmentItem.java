/*
 * One list row: record id, start time in milliseconds, icon resource (0 for none), title and
 * subtitle, plus an expanded flag that starts false and that AppointmentAdapter toggles.
 */
package app.appointments;

/**
 * Row for the appointment list
 */
public class AppointmentItem {

    public long id;
    public int iconRes;
    public String title;
    public String subtitle;
    public boolean expanded;
    public long startTime;

    public AppointmentItem(long id, long startTime, int iconRes, String title, String subtitle) {
        this.id = id;
        this.startTime = startTime;
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.expanded = false;
    }
}
