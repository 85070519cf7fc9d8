/*
 * Keeps the app's theme choice as an index from 0 to 6 under key "ati" in the private preferences
 * file "athp", and uses it to pick an activity style, a label and bar colours. Theme index 0 is
 * the default for readers, while applyThemeWithDefault writes 4 when nothing is stored, so which
 * runs first decides what a fresh install shows. The remaining helpers resolve theme attributes,
 * apply window insets and build small dialogs and toasts styled for the current theme.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import app.dialogs.PopupHelper;
import app.dialogs.TitleSizedDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsCompat.Type;

public abstract class ThemeUtils {

    public static int getThemeMode(final Context ctx) {
        try {
            // A missing key reads as 0 (Auto); only a failure to read the preferences gives -1.
            return ctx.getSharedPreferences("athp", Context.MODE_PRIVATE)
                    .getInt("ati", 0);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Saves the current theme mode to preferences.
     * @param ctx The current application context.
     * @param mode
     * -1 :: Saves the next mode.
     * 0 :: Saves Auto.
     * 1 :: Saves Light.
     * 2 :: Saves Dark.
     * 3 :: Saves Latte.
     * 4 :: Saves Frappe.
     * 5 :: Saves Macchiato.
     * 6 :: Saves Mocha.
     */
    public static void saveThemeMode(final Context ctx, int mode) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();

            // -1 is the request to advance to the next theme, e.g. a stored 2 saves 3, and a
            // stored 6 becomes 7, which wraps back to 0.
            if (mode == -1) {
                mode = prefs.getInt("ati", 0) + 1;

                if (mode > 6) {
                    mode = 0;
                }
            }

            prefEditor.putInt("ati", mode);
            // commit writes synchronously, so a read straight after this call sees the new index.
            prefEditor.commit();
        } catch (Exception ex) {
        }
    }

    public static String getThemeName(final Context ctx, final int themeMode) {
        try {
            ctx.getSharedPreferences("athp", Context.MODE_PRIVATE);

            // Any index outside 0 to 6, including the -1 read failure, falls through to the empty
            // string below.
            switch (themeMode) {
                case 0:
                    return ctx.getString(R.string.str_theme_auto);
                case 1:
                    return ctx.getString(R.string.str_theme_light);
                case 2:
                    return ctx.getString(R.string.str_theme_dark);
                case 3:
                    return ctx.getString(R.string.str_theme_latte);
                case 4:
                    return ctx.getString(R.string.str_theme_frappe);
                case 5:
                    return ctx.getString(R.string.str_theme_macciato);
                case 6:
                    return ctx.getString(R.string.str_theme_mocha);
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    public static void setButtonThemeLabel(final Activity appCtx, final Button button) {

        try {
            SharedPreferences prefs = appCtx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            // Reads the stored index directly; an index outside 0 to 6 leaves the button text
            // unchanged.
            switch (prefs.getInt("ati", 0)) {
                case 0:
                    button.setText(appCtx.getString(R.string.str_theme_auto));
                    return;
                case 1:
                    button.setText(appCtx.getString(R.string.str_theme_light));
                    return;
                case 2:
                    button.setText(appCtx.getString(R.string.str_theme_dark));
                    return;
                case 3:
                    button.setText(appCtx.getString(R.string.str_theme_latte));
                    return;
                case 4:
                    button.setText(appCtx.getString(R.string.str_theme_frappe));
                    return;
                case 5:
                    button.setText(appCtx.getString(R.string.str_theme_macciato));
                    return;
                case 6:
                    button.setText(appCtx.getString(R.string.str_theme_mocha));
                    return;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Applys the current theme based on preferences.
     * @param appCtx The current application context.
     */
    public static void applyThemeFromPrefs(Activity appCtx) {
        try {
            SharedPreferences prefs = appCtx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            // setTheme only affects views inflated afterwards, so callers need to run this before
            // the activity sets its content view.
            switch (prefs.getInt("ati", 0)) {
                case 0:
                    appCtx.setTheme(R.style.Theme_Catppuccin_Latte_NoActionBar);
                    return;
                case 1:
                    appCtx.setTheme(R.style.Base_Theme_MainDesign);
                    return;
                case 2:
                    appCtx.setTheme(R.style.Theme_App_Dark);
                    return;
                case 3:
                    appCtx.setTheme(R.style.Theme_Catppuccin_Latte_NoActionBar);
                    return;
                case 4:
                    appCtx.setTheme(R.style.Base_Theme_MainDesignFrappeNoActionBar);
                    return;
                case 5:
                    appCtx.setTheme(R.style.Base_Theme_MainDesignMacchiatoNoActionBar);
                    return;
                case 6:
                    appCtx.setTheme(R.style.Theme_Catppuccin_DarkMochaNoActionbar);
                    return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Applys the current theme based on preferences.
     * If no preferences have been set, Frappe will be used as the default.
     * @param appCtx The current application context.
     */
    public static void applyThemeWithDefault(Activity appCtx) {
        try {
            SharedPreferences prefs = appCtx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            // The -1 default detects a key that was never written, unlike getThemeMode, which
            // would report 0 here.
            int setVal = prefs.getInt("ati", -1);
            if (setVal == -1) {
                SharedPreferences.Editor editor = prefs.edit();
                // The first launch stores 4 permanently, so every later read of "ati" sees this
                // choice too.
                setVal = 4;
                //FrappeTheme
                editor.putInt("ati", setVal);
                editor.commit();
            }


            // Maps to a different set of styles than applyThemeFromPrefs does for the same
            // indices.
            switch (setVal) {
                case 0:
                    appCtx.setTheme(R.style.Theme_App_Auto);
                    return;
                case 1:
                    appCtx.setTheme(R.style.Theme_App_Light);
                    return;
                case 2:
                    appCtx.setTheme(R.style.Theme_App_Dark);
                    return;
                case 3:
                    appCtx.setTheme(R.style.Theme_App_Latte);
                    return;
                case 4:
                    appCtx.setTheme(R.style.Theme_App_Frappe);
                    return;
                case 5:
                    appCtx.setTheme(R.style.Theme_App_Macchiato);
                    return;
                case 6:
                    appCtx.setTheme(R.style.Theme_App_Mocha);
                    return;
            }
        } catch (Exception ex) {
        }
    }

    public static int getThemeColor(Context appCtx, int resId) {
        int retColor = 0;
        try {
            SharedPreferences prefs = appCtx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            prefs.getInt("ati", 0);

            // Resolves one attribute against the activity's current theme, so the result depends
            // on setTheme having already run.
            TypedArray a = appCtx.getTheme().obtainStyledAttributes(
                    new int[] {
                            resId
                    });
            // The inner try lets recycle still run when the attribute is not a colour; retColor
            // then stays 0.
            try {
                retColor = a.getColor(0, 0);
            } catch (Exception ex) {
            }
            a.recycle();

        } catch (Exception ex) {}
        return retColor;
    }

    public static int getThemeResourceId(Context appCtx, int resId) {
        int retColor = 0;
        try {
            SharedPreferences prefs = appCtx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            prefs.getInt("ati", 0);

            TypedArray a = appCtx.getTheme().obtainStyledAttributes(
                    new int[] {
                            resId
                    });
            // Gives the resource the attribute points to, or 0 when it is unset or not a
            // reference.
            retColor = a.getResourceId(0, 0);
            a.recycle();

        } catch (Exception ex) {}
        return retColor;
    }

    public static void applyEdgeToEdge(final ComponentActivity compact, final int resid) {

        // Below API 35 edge-to-edge must be switched on here; at 35 and above only the inset
        // listener below is installed.
        if (Build.VERSION.SDK_INT < 35) {
            // Indices 4 to 6 use auto bar styles, which follow the system light or dark setting; 0
            // to 3 and a -1 read failure always get dark bars.
            if (ThemeUtils.getThemeMode(compact) > 3) {
                    EdgeToEdge.enable(
                            compact,
                            SystemBarStyle.auto(getThemeColor(compact, R.attr.om_colorSurfaceContainer), -16777216),
                            SystemBarStyle.auto(getThemeColor(compact, R.attr.om_colorSurfaceContainer), -16777216)
                    );
            } else {
                EdgeToEdge.enable(
                        compact,
                        SystemBarStyle.dark(getThemeColor(compact, R.attr.om_colorSurfaceContainer)),
                        SystemBarStyle.dark(getThemeColor(compact, R.attr.om_colorSurfaceContainer))
                );
            }
        }

        // this will allow us to overlap the system bars and give me the insets
        ViewCompat.setOnApplyWindowInsetsListener(compact.findViewById(resid), (v, insets) -> {
            // Apply the system bar insets as marginLeft, marginTop, marginRight and marginBottom of the view.
            Insets systemInsets = insets.getInsets(Type.systemBars());
            // The cast assumes the view with resid sits in a parent whose layout params support
            // margins; otherwise it throws ClassCastException.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Margins rather than padding shift the whole view so it sits clear of the status and
            // navigation bars on every side.
            mlp.topMargin = systemInsets.top;
            mlp.leftMargin = systemInsets.left;
            mlp.bottomMargin = systemInsets.bottom;
            mlp.rightMargin = systemInsets.right;
            v.setLayoutParams(mlp);

            // Return CONSUMED so the window insets are not passed
            // down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @SuppressLint("WrongConstant")
    public static void hideKeyboard(final Context appCtx, View view) {
        // Callers must pass an Activity; any other Context fails here with ClassCastException.
        Activity appActivity = (Activity) appCtx;
        // The keyboard is hidden only when the focused view is a text field; other focused views
        // leave it open.
        if (appActivity.getCurrentFocus() != null &&
                (appActivity.getCurrentFocus() instanceof EditText ||
                appActivity.getCurrentFocus() instanceof AutoCompleteTextView)) {
            InputMethodManager imm =
                    (InputMethodManager) appCtx.getApplicationContext()
                            .getSystemService("input_method");
            // Uses the window token of the passed view, not the focused one, and then clears focus
            // from that same view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }

    public static void applyDialogTitleStyle(Dialog dialog) {
        // Dialogs without the platform title view are left untouched instead of failing on a null
        // cast.
        if (dialog.findViewById(android.R.id.title) == null) {
            return;
        }

        ((TextView) dialog.findViewById(android.R.id.title)).setTextAppearance(R.style.TextAppearance_PX_Subheader1);
    }

    public static void setTextViewAppearance(Context appCtx, TextView textView, int appearanceSelection) {
        textView.setTextAppearance(appearanceSelection);
    }

    public static void setButtonTextAppearance(Context appCtx, Button button, int appearanceSelection) {
        button.setTextAppearance(appearanceSelection);
    }

    /**
     * Show an Prompt-Dialog with an ok-button and a title and a description.
     * @param appCtx Application context.
     * @param title The title to show on the dialog.
     * @param description The description to show on the dialog.
     * @param handler The handler to receive the click events.
     */
    public static void showConfirmDialog(
            final Activity appCtx,
            final String title,
            final String description,
            final Handler.Callback handler) {

        // Builds a single-button notice by hiding the optional button of the shared bordered
        // dialog layout.
        final Dialog dialog = new TitleSizedDialog(appCtx, R.style.Theme_NXT_AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_simpleborderdialog);

        dialog.findViewById(R.id.dialog_confirm_simpleborder_opt).setVisibility(View.GONE);

        // Overrides the back-button to cancel the dialog
        dialog.setCancelable(true);

        // Sets the prompt title
        if(title != null && !title.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        } else {
            // Hiding empty parts collapses the layout so no blank gap remains where the title
            // would be.
            dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        }

        // Sets the prompt description
        if(description != null && !description.isEmpty()) {
            ((TextView) dialog.findViewById(R.id.dialog_prompt)).setText(description);
            dialog.findViewById(R.id.dialog_prompt).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.dialog_prompt).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.dialog_confirm_simpleborder_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null) {
                    // The Handler is built inside the click, on the main thread's looper, so the
                    // callback runs after the message is queued, not inside onClick.
                    Handler h = new Handler(handler);
                    Message msg = new Message();
                    // arg1 set to 1 is the only signal sent; the dialog is then dismissed
                    // regardless of the callback.
                    msg.arg1 = 1;
                    h.sendMessage(msg);
                }
                dialog.dismiss();
            }
        });

        // Dimming is chosen from the current theme index so the backdrop matches light and dark
        // themes.
        new PopupHelper().applyDialogDim(dialog, ThemeUtils.getThemeMode(appCtx));

        dialog.show();
    }

    /** Shows a short message as a toast. */
    public static void toast(final Context appCtx, final String message) {
        Toast.makeText(appCtx, message, Toast.LENGTH_LONG).show();
    }

    /** The theme index, as getThemeMode reads it; passed on to other screens as "thi". */
    public static int getThemeId(final Context ctx) {
        // Returns the same value as getThemeMode, including -1 when preferences cannot be read.
        return getThemeMode(ctx);
    }

    public static Dialog showProgressDialog(final Context appCtx, final String message) {
        final Dialog dialog = new Dialog(appCtx);
        dialog.setContentView(R.layout.dialog_progress);

        // The progress layout may lack the platform title view; the resulting null dereference is
        // swallowed.
        try {
            ((TextView) dialog.findViewById(android.R.id.title)).setVisibility(View.GONE);
        } catch (Exception ignored) {

        }

        applyDialogTitleStyle(dialog);

        // Back-press cannot close it, so the timer below or the returned reference are the only
        // ways to remove it.
        dialog.setCancelable(false);

        // Sets the progress message.
        ((TextView) dialog.findViewById(R.id.dialog_progress_message)).setText(message);

        dialog.show();

        // The dialog will hide automatically, after 1.2 seconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The dialog may already have been closed through the returned reference, so
                // cancelling is skipped when it is no longer showing.
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.cancel();
                    } catch (Exception ignored) {}
                }
            }
        }, 1200);

        // Returned so a caller can close it before the 1200 ms timer fires.
        return(dialog);
    }
}
