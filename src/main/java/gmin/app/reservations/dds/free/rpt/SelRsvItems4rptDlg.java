/*
 * Lets the user choose the report's table columns and then builds the report. onCreate ticks each
 * box from its stored preference. OK writes all the choices back with commit, builds the date from
 * the extras and calls HtmlReportExporter.exportMonthlyReport, then closes with RESULT_OK. Cancel
 * closes without storing anything.
 */
package gmin.app.reservations.dds.free.rpt;

import app.data.DatabaseHelper;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.report.HtmlReportExporter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import androidx.activity.ComponentActivity;

import gmin.app.reservations.dds.free.R;

import java.util.Calendar;

/**
 * Menu 374: the user ticks which columns the reservation table of the monthly report holds (the
 * rPairt* preferences HtmlReportExporter reads), then the report for the day in the "y", "m", "d"
 * extras is written and opened in the viewer.
 */
public class SelRsvItems4rptDlg extends ComponentActivity {

    /** Each check box and the preference it stands for. */
    private static final int[][] ITEMS = {
            {R.id.rptItemDate, R.string.rPairtDate},
            {R.id.rptItemDuration, R.string.rPairtDuration},
            {R.id.rptItemRoom, R.string.rPairtRoom},
            {R.id.rptItemItemName, R.string.rPairtItemName},
            {R.id.rptItemCustomers, R.string.rPairtCustomers},
            {R.id.rptItemStatus, R.string.rPairtStatus},
            {R.id.rptItemPrice, R.string.rPairtPrice},
            {R.id.rptItemMemo, R.string.rPairtMemo},
            {R.id.rptItemTotal, R.string.rPairtTotaltItem},
    };

    /**
     * Opened in onCreate for the export and closed in onDestroy.
     */
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sel_rsv_items_4rpt);

        dbHelper = new DatabaseHelper(getApplicationContext());

        // The same package-named preferences file that the exporter's rPairt* keys are read from.
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        for (int[] item : ITEMS)
            ((CheckBox) findViewById(item[0])).setChecked(prefs.getBoolean(getString(item[1]), true));

        findViewById(R.id.rptItemsOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                for (int[] item : ITEMS)
                    editor.putBoolean(getString(item[1]), ((CheckBox) findViewById(item[0])).isChecked());
                // commit writes synchronously, so the choices are stored before the report is
                // built.
                editor.commit();

                Calendar day = Calendar.getInstance();
                int y = getIntent().getIntExtra("y", day.get(Calendar.YEAR));
                // Defaults come from today's date; the month is Calendar's zero-based value, so
                // January is 0.
                int m = getIntent().getIntExtra("m", day.get(Calendar.MONTH));
                int d = getIntent().getIntExtra("d", day.get(Calendar.DAY_OF_MONTH));
                // set(y, m, d) keeps the current time of day; only the date changes.
                day.set(y, m, d);

                HtmlReportExporter.exportMonthlyReport(SelRsvItems4rptDlg.this, dbHelper,
                        new PrefStore(getApplicationContext()), day, true);
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.rptItemsCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen destroyed before onCreate opened the helper.
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }
}
