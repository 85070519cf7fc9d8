/*
 * Immutable value for one task-list row, which TaskAppointmentAdapter reads when binding. dueTime
 * is in epoch milliseconds, since the adapter passes it to Calendar.setTimeInMillis.
 */
package app.tasks.ui;

/**
 * One row of the task list: the alarm-table row id, its due time, reminder choice (-1 none),
 * text and done flag.
 */
public class TaskItem {

    private final long id;
    private final long dueTime;
    /**
     * -1 means no reminder. The value goes to TimeRangePopup.rangeIconRes, which picks the row's
     * icon.
     */
    private final int reminderType;
    private final String text;
    private final boolean done;

    public TaskItem(long id, long dueTime, int reminderType, String text, boolean done) {
        this.id = id;
        this.dueTime = dueTime;
        this.reminderType = reminderType;
        this.text = text;
        this.done = done;
    }

    public long getId() {
        return id;
    }

    public long getDueTime() {
        return dueTime;
    }

    public int getReminderType() {
        return reminderType;
    }

    public String getText() {
        return text;
    }

    public boolean isDone() {
        return done;
    }
}
