/*
 * Gives a SelectableCheckBox a getter that returns its recordId as a reservation id.
 */
package gmin.app.reservations.dds.free;

import android.content.Context;

import app.widgets.SelectableCheckBox;

/** A check box for one reservation: a SelectableCheckBox that names its record a reservation. */
public class ReservationCheckBox extends SelectableCheckBox {

    public ReservationCheckBox(Context context, long reservationId) {
        super(context, reservationId);
    }

    public long getReservationId() {
        return recordId;
    }
}
