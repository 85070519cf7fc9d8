/*
 * Image view that pans when dragged and zooms when pinched, using its own matrix. onMeasure fits
 * and centres the drawable and records its fitted size. The touch listener moves the matrix while
 * one finger drags, and the scale listener multiplies it during a pinch. After every move or
 * scale, clampToBounds shifts the matrix back so the scaled content stays inside the view when
 * smaller and covers it when larger. A touch that ends within 3 pixels of where it began is passed
 * on as a click.
 */
package gmin.app.reservations.dds.free;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    Matrix imageMatrix;
    // We can be in one of these states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    int touchMode = NONE;
    // Remember some things for zooming
    PointF lastTouchPoint = new PointF();
    PointF downPoint = new PointF();
    /**
     * currentScale is relative to the image as fitted in onMeasure, so 1 means fitted and 3 means
     * three times that size.
     */
    float minScale = 1f, maxScale = 3f, currentScale = 1f;
    int viewWidth, viewHeight;
    int lastWidth, lastHeight;
    protected float contentWidth, contentHeight;
    float[] matrixValues;
    ScaleGestureDetector scaleDetector;
    Context context;

    public ZoomImageView(Context c, AttributeSet attrs) { // Constructor
        super(c, attrs);
        init(c);
    }

    private void init(Context c) {
        super.setClickable(true);
        context = c;
        scaleDetector = new ScaleGestureDetector(c, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pinch detector sees every event first, so onScaleBegin can switch the mode
                // to ZOOM before the move handling below runs.
                scaleDetector.onTouchEvent(event);
                PointF currentTouchPoint = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        lastTouchPoint.set(currentTouchPoint);
                        downPoint.set(lastTouchPoint);
                        touchMode = DRAG;
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        if (touchMode == DRAG) {
                            // A drag pans only along an axis where the scaled content is larger
                            // than the view: content 800 wide at scale 1.5 is 1200, so on a
                            // 1000-wide view the x movement passes through.
                            float translationX = fitOffset(currentTouchPoint.x - lastTouchPoint.x, viewWidth, contentWidth * currentScale);
                            float translationY = fitOffset(currentTouchPoint.y - lastTouchPoint.y, viewHeight, contentHeight * currentScale);
                            imageMatrix.postTranslate(translationX, translationY);
                            clampToBounds();
                            lastTouchPoint.set(currentTouchPoint.x, currentTouchPoint.y);
                        }
                        break;
                    case (MotionEvent.ACTION_UP):
                        touchMode = NONE;
                        int xDiff = (int) Math.abs(currentTouchPoint.x - downPoint.x);
                        int yDiff = (int) Math.abs(currentTouchPoint.y - downPoint.y);
                        // Lifting within 3 pixels of the down point on both axes counts as a tap:
                        // down at (100,100) and up at (102,101) performs a click.
                        if (xDiff < 3 && yDiff < 3) ZoomImageView.this.performClick();
                        break;
                    case (MotionEvent.ACTION_POINTER_UP):
                        touchMode = NONE;
                        break;
                }
                setImageMatrix(imageMatrix);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Reads the current translation and posts only the correction needed to bring each axis back
     * inside its allowed range.
     */
    void clampToBounds() {
        imageMatrix.getValues(matrixValues);
        float translateX = matrixValues[Matrix.MTRANS_X];
        float translateY = matrixValues[Matrix.MTRANS_Y];
        float fixTransX = clampTranslation(translateX, viewWidth, contentWidth * currentScale);
        float fixTransY = clampTranslation(translateY, viewHeight, contentHeight * currentScale);
        if (fixTransX != 0 || fixTransY != 0) imageMatrix.postTranslate(fixTransX, fixTransY);
    }

    float fitOffset(float delta, float viewSize, float contentSize) {
        return (contentSize <= viewSize) ? 0 : delta;
    }

    /**
     * Returns how far the translation must move to be in range. Content smaller than the view may
     * sit anywhere in [0, view - content]; larger content must stay in [view - content, 0] so no
     * gap shows at an edge. With view 1000 and content 1200, a translation of 50 gives -50 and a
     * translation of -300 gives 100.
     */
    float clampTranslation(float delta, float viewSize, float contentSize) {
        float minTranslation, maxTranslation;
        if (contentSize <= viewSize) {
            minTranslation = 0;
            maxTranslation = viewSize - contentSize;
        } else {
            minTranslation = viewSize - contentSize;
            maxTranslation = 0;
        }
        if (delta < minTranslation) return (float) (-delta + minTranslation);
        if (delta > maxTranslation) return (float) (-delta + maxTranslation);
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // ZOOM keeps the move case from panning while the pinch lasts; the mode goes back to
            // NONE on ACTION_UP or ACTION_POINTER_UP.
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            float lastScale = currentScale;
            // When the product leaves [minScale, maxScale], the scale is pinned and the factor
            // recomputed so the matrix lands exactly on the limit: at 2.5, a factor of 1.5 would
            // give 3.75, so the scale becomes 3 and the factor 1.2.
            currentScale *= factor;
            if (currentScale > maxScale) {
                currentScale = maxScale;
                factor = (float) maxScale / lastScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                factor = (float) minScale / lastScale;
            }
            // While the content fits along either axis, the zoom pivots on the view centre to keep
            // it centred; otherwise it pivots on the fingers' focus point.
            if (contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight)
                imageMatrix.postScale(factor, factor, viewWidth / 2, viewHeight / 2);
            else imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            clampToBounds();
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if ((lastHeight != viewWidth || lastHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            // Fitting happens only at scale 1, so a zoomed view keeps its zoom. The drawable is
            // scaled by the smaller of the two ratios and centred with half the leftover space on
            // each side. For a 1000x800 view and a 500x500 image, the ratios are 2 and 1.6, so the
            // scale is 1.6, the image is 800x800, the offsets are 100 and 0, and the content is
            // 800x800.
            if (currentScale == 1) {
                Drawable d = getDrawable();
                // Without a drawable, or with a zero intrinsic size, there is nothing to fit, and
                // the clamp below is skipped too.
                if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) return;
                int bWidth = d.getIntrinsicWidth();
                int bHeight = d.getIntrinsicHeight();
                float scaleX = (float) viewWidth / bWidth;
                float scaleY = (float) viewHeight / bHeight;
                float startScale = Math.min(scaleX, scaleY);
                imageMatrix.setScale(startScale, startScale);
                float redundantYSpace = viewHeight - (startScale * bHeight);
                float redundantXSpace = viewWidth - (startScale * bWidth);
                redundantYSpace /= 2;
                redundantXSpace /= 2;
                imageMatrix.postTranslate(redundantXSpace, redundantYSpace);
                contentWidth = viewWidth - 2 * redundantXSpace;
                contentHeight = viewHeight - 2 * redundantYSpace;
                setImageMatrix(imageMatrix);
            }
            clampToBounds();
        }
    }

    /**
     * Changes only the upper limit; a scale already above it is pulled down on the next pinch
     * step.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }
}
