/*
 * Queued by DateButtonClickListener. run() first rebuilds the service column, which yields a fresh
 * service-to-row map and sets the shared row height, then refreshes the listener's date using that
 * map.
 */
package gmin.app.reservations.dds.free;

class DateButtonRefreshRunnable implements Runnable {
    final DateButtonClickListener owner;

    DateButtonRefreshRunnable(DateButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        java.util.HashMap slotMap = ReservationGridBuilder.drawServiceButtons(owner.activity, owner.dbHelper, owner.settings, owner.handler);
        // Passes the map drawServiceButtons just returned.
        ReservationGridBuilder.refreshDay(owner.activity, owner.dbHelper, owner.settings, owner.handler, owner.year, owner.month, owner.day, slotMap);
    }
}
