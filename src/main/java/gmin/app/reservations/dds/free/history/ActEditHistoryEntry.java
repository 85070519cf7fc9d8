/*
 * Opens EditDescrTextAct for a history note. Before the parent runs, it puts the editor's extras
 * into its own intent: the id from "id" as "rid", the note type and the title and remarks column
 * names.
 */
package gmin.app.reservations.dds.free.history;

import android.os.Bundle;

import gmin.app.reservations.dds.free.EditDescrTextAct;
import gmin.app.reservations.dds.free.R;

/**
 * Edits one history entry (a note, by the "id" extra) of a reservation's timeline: the title and
 * the remarks the timeline shows. EditDescrTextAct does the editing; this names the note type and
 * the two columns for it. The caller reloads its list when this
 * returns.
 */
public class ActEditHistoryEntry extends EditDescrTextAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "id" extra is passed on as -1.
        getIntent().putExtra("rid", getIntent().getLongExtra("id", -1));
        getIntent().putExtra("tn", getString(R.string.extractTypeNotes));
        getIntent().putExtra("dcn1", getString(R.string.col_title));
        getIntent().putExtra("dcn2", getString(R.string.col_remarks));
        // super.onCreate comes last, so the intent already holds every added extra when the
        // parent's onCreate reads it.
        super.onCreate(savedInstanceState);
    }
}
