package views;

import android.app.Activity;
import android.widget.Button;

/** A parked reservation in the grid's cache row. */
public class CachedAppointmentButton extends Button {

    public long appointmentId;
    public boolean selected;

    public CachedAppointmentButton(Activity act, long appointmentId) {
        super(act);
        this.appointmentId = appointmentId;
    }
}
