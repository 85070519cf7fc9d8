/*
 * Builds the theme picker in code: one full-width button per theme index inside a scrolling
 * vertical list, with a check mark before the index that getThemeMode reports as current. A tap
 * saves that index, returns it to the caller and closes the screen.
 */
package gmin.app.reservations.dds.free.thm2;

import app.data.ThemeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.ComponentActivity;

/**
 * Theme choice, started for request 34290. Lists the seven themes by ThemeUtils.getThemeName; a
 * choice is stored with ThemeUtils.saveThemeMode (prefs "athp"/"ati") and returned as extra "idx",
 * after which the caller restarts in the new theme. Leaving without a choice returns
 * RESULT_CANCELED.
 */
public class ActThemes2 extends ComponentActivity {

    static final int THEME_COUNT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int current = ThemeUtils.getThemeMode(this);
        // Indices run 0 to 6, and the buttons' content descriptions run theme0 to theme6.
        for (int i = 0; i < THEME_COUNT; i++) {
            // Final copy of i, so each click listener captures its own button's index.
            final int idx = i;
            Button button = new Button(this);
            button.setText((i == current ? "\u2713 " : "") + ThemeUtils.getThemeName(this, i));
            button.setContentDescription("theme" + i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeUtils.saveThemeMode(ActThemes2.this, idx);
                    Intent result = new Intent();
                    result.putExtra("idx", idx);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
            list.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
        // Set as the default result so that leaving with Back reports RESULT_CANCELED; a theme
        // click replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }
}
