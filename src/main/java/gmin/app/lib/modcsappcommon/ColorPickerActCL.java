/*
 * Hosts a ColorPickersViewCL, passing a starting selection in and the final one out. onCreate
 * stores the "ch", "cs" and "cb" extras in static fields and registers two callbacks on the view.
 * selectionWriter runs once the view has laid itself out and pushes the static values into it.
 * selectionReader copies every drag-driven change back into the statics. Because the statics
 * outlive a layout swap, onConfigurationChanged can inflate a fresh view, rebind, and have it
 * restored to the last selection; OK returns the view's current colors under the same extras and
 * Cancel returns RESULT_CANCELED.
 */
package gmin.app.lib.modcsappcommon;

import app.dialogs.Ids;
import app.dialogs.Layouts;
import app.dialogs.UiUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

/** @brief Activity showing the color pickers; returns the selected
 * hue, saturation and brightness colors as "ch", "cs" and "cb" extras.
 */
public class ColorPickerActCL extends Activity {

    /**
     * These hold color values, not strip positions. -1 is the default when an extra is absent; it
     * matches no strip color, so setSelection falls back to the middle of each strip.
     */
    static private int selectedHue = -1;
    static private int selectedSaturation = -1;
    static private int selectedBrightness = -1;
    
    Activity activity = this;
    private Handler handler = null;

    Handler.Callback selectionReader = new Handler.Callback() {

	@Override
	public boolean handleMessage(Message message) {
	    // A message without a payload is ignored; returning false lets the plain Handler's own
	    // handleMessage run, which does nothing.
	    if ( message.obj == null ) return false;
	    ContentValues selection = (ContentValues) message.obj;
	    // Unboxing throws if a key is absent; the view's onTouch always puts all three.
	    selectedHue = selection.getAsInteger("h");
	    selectedSaturation = selection.getAsInteger("s");
	    selectedBrightness = selection.getAsInteger("b");
	    return false;
	}
    };
    Handler.Callback selectionWriter = new Handler.Callback() {

	@Override
	public boolean handleMessage(Message message) {
	    // This runs after the view's first layoutStrips following setCallbacks, when the strip
	    // geometry that setSelection scans is known; before that the strips have zero width and
	    // nothing could be matched.
	    ContentValues selection = new ContentValues();
	    selection.put("h", new Integer(selectedHue));
	    selection.put("s", new Integer(selectedSaturation));
	    selection.put("b", new Integer(selectedBrightness));
	    
	    ColorPickersViewCL cp = (ColorPickersViewCL) findViewById(Ids.colorPickers);
	    cp.setSelection(selection);
	    return false;
	}
    };

    /**
     * The result is read from the view rather than the static fields, so it matches what is drawn
     * even if a change message is still queued.
     */
    private void finishWithSelection() {
	ColorPickersViewCL cp = (ColorPickersViewCL) findViewById(Ids.colorPickers);
	ContentValues selection = cp.getCurrentSelection();
	Intent intent = new Intent();
	intent.putExtra("ch", selection.getAsInteger("h"));
	intent.putExtra("cs", selection.getAsInteger("s"));
	intent.putExtra("cb", selection.getAsInteger("b"));
	setResult(RESULT_OK, intent);
	finish();
    }

    private void init() {
    }

    private void bindListeners() {
	// The writer is passed as the layout callback; setCallbacks also clears the view's layout
	// flag, so the next draw triggers exactly one restore.
	ColorPickersViewCL cp = (ColorPickersViewCL) findViewById(Ids.colorPickers);
	cp.setCallbacks(selectionReader, selectionWriter);
	
	findViewById(Ids.cancelButton).setOnClickListener(null);
	findViewById(Ids.cancelButton).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(
			    View v) {

			ColorPickerActCL.this.setResult(RESULT_CANCELED);
			ColorPickerActCL.this.finish();
		    }
		});

	findViewById(Ids.okButton).setOnClickListener(null);
	findViewById(Ids.okButton).setOnClickListener(
		new View.OnClickListener() {

		    @Override
		    public void onClick(
			    View v) {

			ColorPickerActCL.this.finishWithSelection();
		    }
		});
    }

    @Override
    protected void onActivityResult(
	    int requestCode,
	    int resultCode,
	    Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(
	    Configuration config) {
	super.onConfigurationChanged(config);
	// Orientation 0 selects the portrait layout; the new content replaces the view, so the
	// callbacks and buttons must be bound again or the restore, OK and Cancel would stop working.
	if ( UiUtils.getScreenOrientation(activity) == 0 )
	    setContentView(Layouts.colorPickerPortrait);
	else
	    setContentView(Layouts.colorPickerLandscape);
	bindListeners();
    }

    @Override
    protected void onCreate(
	    Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	UiUtils.applyTheme(activity, getIntent().getIntExtra("thx", 0));
	if ( UiUtils.getScreenOrientation(activity) == 0 )
	    setContentView(Layouts.colorPickerPortrait);
	else
	    setContentView(Layouts.colorPickerLandscape);

        ColorPickersViewCL cp = (ColorPickersViewCL) findViewById(Ids.colorPickers);
        // The same "thx" index, default 0, goes to the view, which draws black markers for 4 and
        // above.
        cp.setAppThemeIdx(getIntent().getIntExtra("thx", 0));

        handler = new Handler();

        // The statics are overwritten here, so each launch starts from its own extras instead of a
        // previous run's colors.
        selectedHue = getIntent().getIntExtra("ch", -1);
        selectedSaturation = getIntent().getIntExtra("cs", -1);
        selectedBrightness = getIntent().getIntExtra("cb", -1);

	bindListeners();
	init();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(
	    int keyCode,
	    KeyEvent event) {
	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

}
