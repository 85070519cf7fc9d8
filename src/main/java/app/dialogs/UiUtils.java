/*
 * Static helpers for screen size, the stored theme choice, theme colors, edge-to-edge insets and a
 * simple message dialog. The theme index is stored under "ati" in the "athp" preferences. It
 * drives applyTheme, which maps indexes 0 to 6 onto styles, and applyWindowInsets, which picks the
 * system bar style by whether the index is above 3. Errors are mostly swallowed and replaced by
 * defaults: -1 for an unreadable preference and 0 for an unresolved color.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class UiUtils {


    public static int getScreenHeight(Activity pActivity) {
        Point size = new Point();
        // Reads the default display through the application context, not the activity's own
        // window.
        WindowManager wm = (WindowManager)pActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenOrientation(Activity pActivity) {
        Point size = new Point();
        WindowManager wm = (WindowManager)pActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Returns 0 when the display is wider than tall and 1 otherwise, so a square screen gives
        // 1. Example: 1920x1080 gives 0.
        return width > height ? 0 : 1;
    }
    public static int getScreenWidth(Activity pActivity) {
        Point size = new Point();
        WindowManager wm = (WindowManager)pActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(size);
        return size.x;
    }

    public static int getThemeIndex(Context context) {
        int index=0;
        try {
            // A missing key reads as 0. Any exception, such as a value stored under another type,
            // gives -1.
            index = context.getSharedPreferences("athp", Context.MODE_PRIVATE).getInt("ati", 0);
        } catch (Exception e) {
            index = -1;
        }
        return index;
    }

    public static int resolveThemeColor(Context context, int attr) {
        int color=0;
        try {
            // Resolves one attribute against the current theme. If the attribute is missing or the
            // lookup throws, the result stays 0, which is a fully transparent color.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
            try {
                color = a.getColor(0, 0);
            } catch (Exception e) {
            }
            // The typed array is recycled even when getColor throws, because that inner exception
            // is caught first.
            a.recycle();
        } catch (Exception e) {
        }
        return color;
    }

    public static void applyWindowInsets(final ComponentActivity pActivity, int layoutId) {
        int apiLevel_=Build.VERSION.SDK_INT;
        // Edge-to-edge is enabled here only below SDK 35. At 35 and above, this method just
        // installs the insets listener.
        if (apiLevel_<35) {
            int theIndex=getThemeIndex(pActivity);
            // Indexes above 3 use an auto style with the theme color as the light scrim and black
            // as the dark scrim. Other indexes, including -1, use a dark style with the theme
            // color.
            if (theIndex>3) {
                EdgeToEdge.enable(pActivity, SystemBarStyle.auto(UiUtils.resolveThemeColor(pActivity, ColorAttrs.colorAttr), Color.BLACK), SystemBarStyle.auto(UiUtils.resolveThemeColor(pActivity, ColorAttrs.colorAttr), Color.BLACK));
            } else {
                EdgeToEdge.enable(pActivity, SystemBarStyle.dark(resolveThemeColor(pActivity, ColorAttrs.colorAttr)), SystemBarStyle.dark(resolveThemeColor(pActivity, ColorAttrs.colorAttr)));
            }
        }
        final View linearLayout = pActivity.findViewById(layoutId);
        // The view's margins are set to the system bar insets, so its content stays clear of the
        // bars. Its layout params must be margin params, or the cast fails.
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout, new OnApplyWindowInsetsListener() {

            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets insetSet = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                mlp.topMargin = insetSet.top;
                mlp.leftMargin = insetSet.left;
                mlp.bottomMargin = insetSet.bottom;
                mlp.rightMargin = insetSet.right;
                v.setLayoutParams(mlp);
                // Returning CONSUMED keeps these insets from being passed on to child views.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    public static void applyTheme(Activity pActivity, int pThemeIndex) {
        int themeIndex=pThemeIndex;
        // -1 from getThemeIndex maps to index 4. Any other value outside 0 to 6 matches no case,
        // and no theme is set.
        if (themeIndex==-1) {
            themeIndex=4;
        }

        switch(themeIndex) {
            case 0:
                // setTheme failures are ignored, leaving the current theme in place.
                try {
                    pActivity.setTheme(Styles.themeChoice0);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    pActivity.setTheme(Styles.themeChoice1);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    pActivity.setTheme(Styles.themeChoice2);
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    pActivity.setTheme(Styles.themeChoice3);
                } catch (Exception e) {
                }
                break;
            case 4:
                try {
                    pActivity.setTheme(Styles.themeChoice4);
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    pActivity.setTheme(Styles.themeChoice5);
                } catch (Exception e) {
                }
                break;
            case 6:
                try {
                    pActivity.setTheme(Styles.themeChoice6);
                } catch (Exception e) {
                }
        }

    }

    public static void showMessageDialog(Context context, String pTitle, String pMessage, final Handler.Callback callback) {
        final Dialog dialog = new TitleSizedDialog(context, Styles.dialogTheme);
        // Feature 1 is requested before setContentView, because window features must be requested
        // before content is added.
        dialog.requestWindowFeature(1);
        dialog.setContentView(Layouts.messageDialog);
        dialog.findViewById(ViewIds.hiddenView).setVisibility(View.GONE);
        dialog.setCancelable(true);
        // A null or empty title or message hides its view instead of showing blank text.
        if (pTitle == null || pTitle.isEmpty()) {
            dialog.findViewById(ViewIds.dialogTitle).setVisibility(View.GONE);
        } else {
            ((TextView)dialog.findViewById(ViewIds.dialogTitle)).setText(pTitle);
        }
        if (pMessage==null || pMessage.isEmpty()) {
            dialog.findViewById(ViewIds.dialogMessage).setVisibility(View.GONE);
        } else {
            ((TextView)dialog.findViewById(ViewIds.dialogMessage)).setText(pMessage);
            dialog.findViewById(ViewIds.dialogMessage).setVisibility(View.VISIBLE);
        }
        dialog.findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback!=null) {
                    // The Handler is created on the clicking thread and posts a message with arg1
                    // = 1, so the callback runs after the dialog has already been dismissed.
                    Handler hR_= new Handler(callback);
                    Message msg=new Message();
                    msg.arg1=1;
                    hR_.sendMessage(msg);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }





}
