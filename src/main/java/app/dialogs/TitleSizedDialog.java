/*
 * Dialog that resizes the platform title view after creation: the height becomes 1.3 times a
 * dimension resource, and the view gets horizontal padding. The view is found through the
 * framework id android:id/title. When the window has no such view, nothing changes.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class TitleSizedDialog extends Dialog {
    public TitleSizedDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        int id_ = resources.getIdentifier("title", "id", "android");
        View title = findViewById(id_);
        if (title != null) {
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            // Example: a 40 px title dimension gives (int)(40 * 1.3) = 52 px; the cast truncates
            // any fraction.
            int height_ = resources.getDimensionPixelSize(Dimens.titleHeight);
            float faktor = 1.3f;
            lp.height = (int)((float)height_ * faktor);
            int padding_ = resources.getDimensionPixelSize(Dimens.titlePadding);
            // Only the left and right padding are set; top and bottom become 0.
            title.setPadding(padding_, 0, padding_, 0);
        }

    }
}
