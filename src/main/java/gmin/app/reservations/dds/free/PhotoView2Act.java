/*
 * Shows one image file in a zoomable view. The path comes from the "ifp" extra and is decoded in
 * onCreate; when there is no path, the file can't be read or the decode fails, the screen closes
 * at once. Otherwise it shows the file name and the bitmap and waits for the close button.
 */
package gmin.app.reservations.dds.free;

import app.data.ThemeUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.io.File;

/**
 * Shows the picture file named in the "ifp" extra in a ZoomImageView; closes when the file can't
 * be read.
 */
public class PhotoView2Act extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_view2);
        ThemeUtils.applyEdgeToEdge(this, R.id.photoView2Root);

        String path = getIntent().getStringExtra("ifp");
        Bitmap bitmap = null;
        // The readability check avoids decoding a missing or unreadable path; decodeFile itself
        // returns null for data it cannot decode.
        if (path != null && new File(path).canRead())
            bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            finish();
            // The return stops onCreate before it touches views that would show nothing.
            return;
        }

        ((TextView) findViewById(R.id.photoView2FileName)).setText(new File(path).getName());
        ((ZoomImageView) findViewById(R.id.photoView2Image)).setImageBitmap(bitmap);

        findViewById(R.id.photoView2Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
