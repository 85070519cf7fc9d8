/*
 * A Button that carries a group, row and column index, so one shared click handler can tell where
 * the button sits.
 */
package app.data;

import android.content.Context;
import android.widget.Button;

public class IndexedButton extends Button {

    public int colIndex, rowIndex, groupId;

    public IndexedButton(Context context, int groupId, int rowIndex, int columnIndex) {

        super(context);

        this.groupId = groupId;

        this.rowIndex = rowIndex;

        this.colIndex = columnIndex;
    }
}
