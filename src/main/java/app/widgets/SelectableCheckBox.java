/*
 * Provides a CheckBox that carries a public record id, set when it is built and read back by code
 * that walks a list of such boxes.
 */
package app.widgets;

import android.content.Context;
import android.widget.CheckBox;

/** A check box for one record; recordId is -1 when it stands for no record (e.g. "all"). */
public class SelectableCheckBox extends CheckBox {

    public long recordId;

    public SelectableCheckBox(Context context, long recordId) {
        super(context);
        this.recordId = recordId;
    }
}
