package views;

import android.app.Activity;
import android.widget.Button;

/** A column header (hour or day) of the grid; today marks the current day. */
public class DateButton extends Button {

    public boolean today;

    public DateButton(Activity act, boolean today) {
        super(act);
        this.today = today;
    }
}
