package gmin.app.reservations.dds.free;

import android.content.Context;
import android.widget.CheckBox;

/** A check box for one record, which keeps the record's id. */
public class ReservationCheckBox extends CheckBox {

    private final long reservationId;

    public ReservationCheckBox(Context context, long reservationId) {
        super(context);
        this.reservationId = reservationId;
    }

    public long getReservationId() {
        return reservationId;
    }
}
