/*
 * Lets the user pan and pinch-zoom an image through one Matrix that is applied as the view's image
 * matrix. onMeasure fits the drawable inside the view at zoom 1, centers it and records the fitted
 * content size in imgSx/imgSy. Every touch event goes both to a ScaleGestureDetector, whose
 * listener scales the matrix, and to a drag handler that translates it. After each scale or drag
 * step, fixTranslation clamps the matrix offset: content smaller than the view stays inside it,
 * and content larger than the view never shows a gap at an edge. lastScale holds the zoom relative
 * to the fitted size.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

// Custom ImageView that implements pinch-to-zoom and pan gestures, supporting scaling, translation, and touch handling.
//
public class ZoomImageViewCL extends ImageView {

    /**
     * The one transform shared by onMeasure, the drag handler and the scale listener; changes are
     * posted onto it, so the order of postScale and postTranslate calls decides the result.
     */
    Matrix matrix;

    // scale mode
    int touchMode = 0;
    /**
     * Last pointer position during a drag; each move translates by the difference from it and then
     * overwrites it, so deltas are step by step rather than measured from the down point.
     */
    PointF previoysLoc = new PointF();

    // fit view and image size
    protected float imgSx, imgSy;
    /**
     * View size in pixels, taken from the measure specs; it stays 0 until the first onMeasure.
     */
    int viewSx, viewSy;
    /**
     * Size recorded at the last accepted measure.
     */
    int lastSx, lastSy;

    // scale safety
    float minScale = 1f;
    /**
     * Upper bound for lastScale, changeable through setMaxZoom; minScale of 1 stops zooming out
     * below the fitted size.
     */
    float maxScale = 3f;
    /**
     * Product of all accepted scale factors; onMeasure refits the image only while this is exactly
     * 1.
     */
    float lastScale = 1f;

    // view matrix
    float[] m;


    Context context;
    ScaleGestureDetector scaleGestureDetector;
    /**
     * Where the current gesture started; on release, a movement under 3 px on both axes is treated
     * as a click.
     */
    PointF downPoint = new PointF();

    // constructor
    public ZoomImageViewCL(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;

        init(context);
    }

    // init
    private void init(Context context) {
        // The listener sets touchMode to 2 when a pinch begins, which turns off the drag branch
        // for the rest of that gesture.
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        // Nine-value buffer that fixTranslation reuses to read the matrix.
        m = new float[9];
        setImageMatrix(matrix);
        // The image matrix is only honoured with ScaleType.MATRIX, so without this the pan and
        // zoom transforms would have no visible effect.
        setScaleType(ScaleType.MATRIX);

        // add touch listener
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event first, so a pinch can switch touchMode to 2 before
                // the switch below handles the same event.
                scaleGestureDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // The differences are cast to int, so they are truncated: a down at
                        // (100,100) and an up at (102.9,101) gives 2 and 1, which counts as a
                        // click, while an up at (103,100) gives xDiff 3 and no click.
                        int xDiff = (int) Math.abs(curr.x - downPoint.x);
                        int yDiff = (int) Math.abs(curr.y - downPoint.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        previoysLoc.set(curr);       // scroll start point
                        downPoint.set(previoysLoc);  // down point - layout relocate
                        touchMode = 1;               // scroll mode
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // if key mode == 1 - scroll
                        if (touchMode == 1) {
                            // process move
                            float deltaX = curr.x - previoysLoc.x;
                            float deltaY = curr.y - previoysLoc.y;
                            // On an axis where the scaled content fits in the view, the drag delta
                            // is dropped. For example, with viewSx 1080, imgSx 1080 and lastScale
                            // 1, horizontal movement is ignored.
                            float fixTransX = scrollDelta(deltaX, viewSx, imgSx * lastScale);
                            float fixTransY = scrollDelta(deltaY, viewSy, imgSy * lastScale);
                            matrix.postTranslate(fixTransX, fixTransY);
                            // Clamps after the move, so dragging past an edge is pulled back in
                            // the same event.
                            fixTranslation();

                            // save curr as prev
                            previoysLoc.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting a pointer ends dragging until the next ACTION_DOWN, so the
                        // finger left down after a pinch does not pan the image.
                        touchMode = 0;
                        break;
                }

                // The matrix is reapplied and the view redrawn after every event, even when
                // nothing changed.
                setImageMatrix(matrix);
                invalidate();
                return true; // indicate event was handled
            }
        });
    }

    // scale and translate
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Mode 2 disables the drag branch until a new ACTION_DOWN resets the mode to 1.
            touchMode = 2;
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector) {
            // The old scale is kept so that a clipped step can be turned back into the factor that
            // was actually applied.
            float origScale = lastScale;
            float xScf = detector.getScaleFactor();
            lastScale *= xScf;

            // enforce max scale
            if (lastScale > maxScale) {
                lastScale = maxScale;
                // Example: lastScale 2.5 and a factor of 1.5 give 3.75, which is clipped to 3;
                // xScf becomes 3/2.5 = 1.2, so the matrix and lastScale stay in step.
                xScf = maxScale / origScale;
            }

            // enforce min scale
            else {
                if (lastScale < minScale) {
                    lastScale = minScale;
                    // Example: lastScale 1.2 and a factor of 0.5 give 0.6, which is raised to 1;
                    // xScf becomes 1/1.2 ≈ 0.833.
                    xScf = minScale / origScale;
                }
            }

            // apply scale factor
            if (imgSx * lastScale <= viewSx || imgSy * lastScale <= viewSy) {
                matrix.postScale(xScf, xScf, viewSx / 2, viewSy / 2);
            } else {
                matrix.postScale(xScf, xScf, detector.getFocusX(), detector.getFocusY());
            }

            fixTranslation();
            return true;
        }
    }

    // fix translation
    void fixTranslation() {
        // Only the translation entries are read; the scaled content size comes from img *
        // lastScale, not from the matrix scale.
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        float fixTransX = fixAxisOffset(transX, viewSx, imgSx * lastScale);
        float fixTransY = fixAxisOffset(transY, viewSy, imgSy * lastScale);
        if (fixTransX != 0 || fixTransY != 0) matrix.postTranslate(fixTransX, fixTransY);
    }

    // fix single axis movement
    float scrollDelta(float delta, float viewSize, float contentSize) {
        // Returns the delta unchanged when the content is larger than the view on this axis, and 0
        // otherwise.
        float fixTrans = 0;
        if (contentSize <= viewSize) fixTrans = 0;
        else fixTrans = delta;
        return fixTrans;
    }

    // fix axis offset
    float fixAxisOffset(float trans, float viewSize, float contentSize) {
        // Returns the shift needed to bring trans into its allowed range. Content smaller than the
        // view may sit anywhere in [0, view-content]; larger content must sit in [view-content,
        // 0]. Example: view 1000 and content 1500 allow [-500, 0], so trans -600 returns +100 and
        // trans 20 returns -20.
        float minTrans, maxTrans;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (trans < minTrans) return -trans + minTrans;
        if (trans > maxTrans) return -trans + maxTrans;
        return 0;
    }

    // override on measure
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewSx = MeasureSpec.getSize(widthMeasureSpec);
        viewSy = MeasureSpec.getSize(heightMeasureSpec);

        // If view changes from previous size - save measured size values.
        if (lastSy != viewSx || lastSy != viewSy) {
            // A zero dimension would give a fit scale of 0, so such measures are skipped.
            if (viewSx != 0 && viewSy != 0) {
                lastSy = viewSy;
                lastSx = viewSx;

                // Refits only while the image is unzoomed; after a zoom, a new size just gets the
                // clamp below.
                if (lastScale == 1) {
                    // Fit content
                    Drawable drawable = getDrawable();
                    if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                        // Without a drawable or an intrinsic size there is nothing to fit, and
                        // this also skips the clamp.
                        return;
                    }

                    // Image size
                    int origImgSx = drawable.getIntrinsicWidth();
                    int origImgSy = drawable.getIntrinsicHeight();

                    // Estimate scale
                    float scaleX = ((float) viewSx) / origImgSx;
                    float scaleY = ((float) viewSy) / origImgSy;
                    // The smaller ratio fits the whole image. Example: a 1080x1920 view and a
                    // 2000x1000 image give 0.54 and 1.92, so the scale is 0.54 and the image
                    // becomes 1080x540.
                    float scale = Math.min(scaleX, scaleY);

                    // Set scale and center
                    matrix.setScale(scale, scale);
                    float shrinkY = viewSy - (scale * origImgSy);
                    float shrinkX = viewSx - (scale * origImgSx);
                    float restoreY = shrinkY / 2;
                    // Centers the image: in that example shrinkY = 1920-540 = 1380, restoreY = 690
                    // and restoreX = 0.
                    float restoreX = shrinkX / 2;
                    matrix.postTranslate(restoreX, restoreY);

                    // Content size
                    imgSx = viewSx - 2 * restoreX;
                    imgSy = viewSy - 2 * restoreY;
                    setImageMatrix(matrix);
                }
                fixTranslation();
            }
        }
    }

    // set max zoom
    public void setMaxZoom(float m) {
        // The current lastScale is not reduced here; the new limit applies from the next pinch
        // step.
        maxScale = m;
    }

}
