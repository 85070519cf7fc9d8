// Stand-in for the Firebase startup tracking the launcher runs (the app's Firebase start/first-open
// reporting). No Firebase here: each start is recorded in the shared preferences file "startup_tracker"
// (start count, first and last start time) where a test can read it.
package tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

public class StartupTracker {

    public static final String PREFS = "startup_tracker";

    public void track(Context context, SQLiteOpenHelper dbHelper) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("first_start"))
            editor.putLong("first_start", now);
        editor.putLong("last_start", now);
        editor.putInt("start_count", prefs.getInt("start_count", 0) + 1);
        editor.commit();
    }
}
