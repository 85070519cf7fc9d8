/*
 * Immutable key of one pending alarm row. All three fields are longs, so passing them in the wrong
 * order still compiles; callers must keep todaysTs, id, timeTs.
 */
package app.tasks.ui;

/**
 * Key of one pending alarm-table row: the todays_ts, _id and time_ts columns, in the order
 * AlarmStore.loadPendingKeys passes them.
 */
public class AlarmKey {

    private final long todaysTs;
    private final long id;
    private final long timeTs;

    public AlarmKey(long todaysTs, long id, long timeTs) {
        this.todaysTs = todaysTs;
        this.id = id;
        this.timeTs = timeTs;
    }

    public long getTodaysTs() {
        return todaysTs;
    }

    public long getId() {
        return id;
    }

    public long getTimeTs() {
        return timeTs;
    }
}
