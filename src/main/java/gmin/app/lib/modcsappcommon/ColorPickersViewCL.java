/*
 * Draws a color preview box and three strips, and turns drags on the strips into a chosen color.
 * The hue strip is a fixed 258-entry table; a drag on it picks a window one third of the strip
 * wide, whose entries become the saturation strip. The chosen saturation entry is the base of a
 * 192-entry dark-to-light brightness strip. The selection is three indexes into these tables, and
 * each change is sent as their color values to the change callback. layoutStrips runs on every
 * draw, sets the geometry that touch handling and setSelection depend on, and notifies the layout
 * callback once after each setCallbacks.
 */
package gmin.app.lib.modcsappcommon;

import app.dialogs.Dimens;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** @brief Draws hue, saturation and brightness color strips plus a preview
 * box of the selected color; reports selection changes through a callback.
 */
public class ColorPickersViewCL extends View implements View.OnTouchListener {

    /**
     * Each is run through a new Handler on the current thread's looper, so it executes after the
     * current touch or draw returns.
     */
    private Handler.Callback changeCallback = null;
    private Handler.Callback layoutCallback = null;

    /** six color ramps of 43 steps each */
    private static int[] hueColors = new int[258];

    /**
     * A new 192-entry array replaces this one on every saturation change.
     */
    private static int[] briColors;

    /**
     * This is a slice of hueColors whose length follows the hue window, so satIndex must be
     * clamped after each rebuild.
     */
    private static int[] satColors;
    
    /**
     * Three times paddingV, 30 pixels, is also the vertical shift between raw touch Y and strip Y
     * in onTouch.
     */
    private static int paddingH = 10;
    private static int paddingV = 10;

    /**
     * Inclusive hueColors indexes of the window copied into satColors; onDraw frames this range.
     */
    private int hueRangeStart;
    private int hueRangeEnd;
    
    /**
     * brightnessIndex, hueIndex and satIndex index briColors, hueColors and satColors; callers
     * receive the colors they point to, never the indexes.
     */
    private int brightnessIndex;
    
    private int hueIndex;
    
    private int satIndex;

    private int markerColor = Color.WHITE;
    private int appThemeIdx = 0;
    /**
     * False until the first layoutStrips after setCallbacks, so the layout notification is sent
     * only once.
     */
    private boolean layoutReady = false;

    /**
     * Canvas-pixel geometry filled by layoutStrips; all values are zero until the first draw.
     */
    private int boxLeft;
    private int boxTop;
    
    private int mainWidth;
    private int mainHeight;
    
    private int hueStripX;
    private int hueStripY;
    private int hueStripWidth;
    private int hueStripHeight;
    
    private int satStripX;
    private int satStripY;
    private int satStripWidth;
    private int satStripHeight;

    private int briStripX;
    private int briStripY;
    private int briStripWidth;
    private int briStripHeight;

    private void initHueColors() {
	// The index keeps counting across all six ramps. s = 0, 6, …, 252 gives 43 steps each, filling
	// 258 entries. The ramps run red to magenta, magenta to blue, blue to cyan, cyan to green,
	// green to yellow and yellow back to red.
	int i = 0;
	for ( float s=0; s<256; s+=6.0f, i++ )
	    hueColors[i] = Color.rgb(255, 0, (int) s);
	for ( float s=0; s<256; s+=6.0f, i++ ) 
	    hueColors[i] = Color.rgb(255 - (int) s, 0, 255);
	for ( float s=0; s<256; s+=6.0f, i++ ) 
	    hueColors[i] = Color.rgb(0, (int) s, 255);
	for ( float s=0; s<256; s+=6.0f, i++ ) 
	    hueColors[i] = Color.rgb(0, 255, 255 - (int) s);
	for ( float s=0; s<256; s+=6.0f, i++ ) 
	    hueColors[i] = Color.rgb((int) s, 255, 0);
	for ( float s=0; s<256; s+=6.0f, i++ ) 
	    hueColors[i] = Color.rgb(255, 255 - (int) s, 0);
    }

    /** Builds a dark-to-light ramp around the given saturation strip color. */
    private void buildBrightnessColors(int hueIdx) {
	// An index past the end keeps the previous strip; negative indexes are not checked.
	if ( hueIdx >= satColors.length ) return;
	
	briColors = new int[192];
	
	int hueR = Color.red(satColors[hueIdx]);
	int hueG = Color.green(satColors[hueIdx]);
	int hueB = Color.blue(satColors[hueIdx]);
	
	int j = 0;
	// In the darker half, the amount subtracted falls from 192 to 0 in steps of 2, giving 97
	// entries, so entry 96 is the base color itself. With base (255,0,60), entry 0 is (63,0,0).
	for (int b = briColors.length; b >= 0; b -= 2) {
	    
	    if ( j >= briColors.length ) break;
	    
	    int r = hueR - b;
	    int g = hueG - b;
	    int blue = hueB - b;

	    if (r < 0) r = 0;
	    if (g < 0) g = 0;
	    if (blue < 0) blue = 0;

	    briColors[j++] = Color.rgb(r, g, blue);
	}
	
	// The lighter half fills the remaining 95 slots, adding 0 to 188, so entry 97 repeats the
	// base. With base (255,0,60), entry 191 is (255,188,248).
	for (int b = 0; b < briColors.length; b += 2 ) {
	    
	    if ( j >= briColors.length ) break;
	    
	    int r = hueR + b;
	    int g = hueG + b;
	    int blue = hueB + b;

	    if (r >= 255) r = 255;
	    if (g >= 255) g = 255;
	    if (blue >= 255) blue = 255;

	    briColors[j++] = Color.rgb(r, g, blue);
	}
    }

    /** Copies the hue colors between the two indexes (inclusive) into the saturation strip. */
    private void buildSaturationColors(int satStart, int satEnd) {
	// An empty or reversed range keeps the previous satColors, so callers must clamp satIndex to
	// whatever length is current.
	if ( satEnd <= satStart ) return;
	
	satColors = new int[satEnd - satStart + 1];
	int i = 0, j = 0;

	// The ramps are regenerated in initHueColors order so that i tracks hueColors positions while
	// j fills the slice; the constructor's 60..120 gives 61 entries.
	for ( float s=0; s<256; s+=6.0f, i++ ) {
	    if ( i >= satStart && i <= satEnd )
		satColors[j++] = Color.rgb(255, 0, (int) s);
	}
	
	for ( float s=0; s<256; s+=6.0f, i++ ) {
	    if ( i >= satStart && i <= satEnd )
	    satColors[j++] = Color.rgb(255 - (int) s, 0, 255);
	}
	
	for ( float s=0; s<256; s+=6.0f, i++ ) {
	    if ( i >= satStart && i <= satEnd )
	    satColors[j++] = Color.rgb(0, (int) s, 255);
	}

	for ( float s=0; s<256; s+=6.0f, i++ ) {
	    if ( i >= satStart && i <= satEnd )
	    satColors[j++] = Color.rgb(0, 255, 255 - (int) s);
	}
	
	for ( float s=0; s<256; s+=6.0f, i++ ) {
	    if ( i >= satStart && i <= satEnd )
	    satColors[j++] = Color.rgb((int) s, 255, 0);
	}
	
	for ( float s=0; s<256; s+=6.0f, i++ ) {
	    if ( i >= satStart && i <= satEnd )
	    satColors[j++] = Color.rgb(255, 255 - (int) s, 0);
	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

	// Only drags are handled; a plain tap changes nothing.
	if ( event.getAction() != MotionEvent.ACTION_MOVE)
	    return false;
	
	// Raw screen Y is tested against each strip's band shifted down by three paddings, while X
	// uses raw coordinates unshifted. Hue is tested first, so overlapping bands resolve to hue.
	if ( (int) event.getRawY() > hueStripY + paddingV * 3 &&
		(int) event.getRawY()< hueStripY + paddingV * 3 + hueStripHeight ) {
	    // The window of ±hueStripWidth/6 around the finger must stay strictly inside the strip.
	    // Example: strip X 0, width 600, raw X 300 gives window 200..400, hueIndex 258·300/600 =
	    // 129 and range 86..172, so the new saturation strip has 87 entries.
	    int hueL = (int) (event.getRawX() - hueStripWidth / 6);
	    int hueR = (int) (event.getRawX() + hueStripWidth / 6);
	    
	    if ( hueL <= hueStripX ) return false; 
	    if ( hueR >= hueStripX + hueStripWidth ) return false;
	    
	    hueIndex = (int) ( hueColors.length * ((double) (event.getRawX() - hueStripX) / hueStripWidth));

	    hueRangeStart = (int) ( hueColors.length * ((double) (hueL - hueStripX) / hueStripWidth));
	    hueRangeEnd = (int) ( hueColors.length * ((double) (hueR - hueStripX) / hueStripWidth));

	    if ( hueRangeStart >= hueColors.length)
		hueRangeStart = hueColors.length - 1;
	    if ( hueRangeStart < 0) hueRangeStart = 0;
	    if ( hueRangeEnd >= hueColors.length)
		hueRangeEnd = hueColors.length - 1;
	    if ( hueRangeEnd < 0) hueRangeEnd = 0;

	    buildSaturationColors(hueRangeStart, hueRangeEnd);
	    if ( satIndex >= satColors.length)
		satIndex = satColors.length - 1;
	    // Rebuilt from the old satIndex, limited to the last entry of the new saturation strip.
	    buildBrightnessColors(satIndex);
	}
	else if ( (int) event.getRawY() > satStripY + paddingV * 3
		&& (int) event.getRawY() < satStripY + paddingV * 3 + satStripHeight
		) {

	    // X maps proportionally onto the current saturation strip, clamped to its ends. The
	    // brightness strip is rebuilt but brightnessIndex keeps its position, so its color
	    // changes.
	    satIndex = (int) (satColors.length * ((double) (event.getRawX() - satStripX) / satStripWidth));

	    if ( satIndex >= satColors.length)
		satIndex = satColors.length - 1;
	    if ( satIndex < 0) satIndex = 0;
	    
	    buildBrightnessColors(satIndex);
	}
	else if ( (int) event.getRawY() > briStripY + paddingV * 3
		&& (int) event.getRawY() < briStripY + paddingV * 3 + briStripHeight
		) {

	    // This only moves within the 192-entry strip; no table is rebuilt.
	    brightnessIndex = 
		    (int) (briColors.length * ((double) ((int) event.getRawX() - briStripX) / briStripWidth));

	    if ( brightnessIndex >= briColors.length)
		brightnessIndex = briColors.length - 1;
	    if ( brightnessIndex < 0) brightnessIndex = 0;
	}
	
	// Colors, not indexes, are sent, and the Handler queues them, so the receiver sees them only
	// after this event returns.
	ContentValues selection = new ContentValues();
	selection.put("h", hueColors[hueIndex]);
	selection.put("s", satColors[satIndex]);
	selection.put("b", briColors[brightnessIndex]);
	Handler handler = new Handler(changeCallback);
	Message message = new Message();
	message.obj = selection;
	handler.sendMessage(message);

	// The redraw picks up the new tables and indexes.
	v.invalidate();
	return false;
    }

    public void setAppThemeIdx(int themeIdx) {
	appThemeIdx = themeIdx;
    }

    /**
     * All tables are ready before any layout: saturation starts as hueColors 60..120 and
     * brightness around entry 10 of that slice, while every index starts at 0.
     */
    public ColorPickersViewCL(Context context, AttributeSet attrs) {
	super(context, attrs);
	initHueColors();
	buildSaturationColors(60, 60+60);
	buildBrightnessColors(10);
	setOnTouchListener(this);
    }

    /**
     * Colors are turned back into indexes by scanning each strip pixel by pixel, taking the first
     * match. This needs layoutStrips to have run, and it finds only entries that some pixel column
     * maps to.
     */
    public void setSelection(ContentValues selection) {
	int h = selection.getAsInteger("h");
	int s = selection.getAsInteger("s");
	int b = selection.getAsInteger("b");

	// h
	hueIndex = -1;
	int hueX = -1;
	for (int x=hueStripX; x<hueStripX+hueStripWidth; x++) {
	    int i = (int) ( hueColors.length * ((double) (x - hueStripX) / hueStripWidth));
	    if (hueColors[i] == h) {
		hueX = x;
		hueIndex = i;
		break;
	    }
	}

	// With no hue match, the window is centred: index 129 at the strip's middle pixel.
	if (hueIndex < 0 || hueIndex > hueColors.length) {
	    hueIndex = hueColors.length / 2;
	    hueX = hueStripX + hueStripWidth / 2;
	}
	
	    // The window spans hueX ± width/6 as in onTouch. If it would leave the strip, the method
	    // returns with hueIndex already changed but saturation and brightness untouched.
	    hueX -= hueStripWidth / 6;
	int hueL = hueX;
	    hueX += 2 * (hueStripWidth / 6);
	int hueR = hueX;

	if ( hueL < hueStripX || hueR > hueStripX + hueStripWidth )
	    return;
	    
	hueRangeStart = (int) ( hueColors.length * ((double) (hueL - hueStripX) / hueStripWidth));
	hueRangeEnd = (int) ( hueColors.length * ((double) (hueR - hueStripX) / hueStripWidth));

	if ( hueRangeStart >= hueColors.length)
	    hueRangeStart = hueColors.length - 1;
	if ( hueRangeStart < 0) hueRangeStart = 0;
	if ( hueRangeEnd >= hueColors.length)
	    hueRangeEnd = hueColors.length - 1;
	if ( hueRangeEnd < 0) hueRangeEnd = 0;

	buildSaturationColors(hueRangeStart, hueRangeEnd);

	// s
	satIndex = -1;
	for (int x=satStripX; x<satStripX+satStripWidth; x++) {
	    int i = (int) ( satColors.length * ((double) (x - satStripX) / satStripWidth));
	    if (satColors[i] == s) {
		satIndex = i;
		break;
	    }
	}

	// The search runs over the freshly rebuilt slice, so a saturation color outside the new hue
	// window falls back to the middle.
	if (satIndex < 0 || satIndex > satColors.length)
	    satIndex = satColors.length / 2;

	// Rebuilding first means b must match the ramp built from the found saturation color.
	buildBrightnessColors(satIndex);
	
	// b
	brightnessIndex = -1;
	for (int x=briStripX; x<briStripX+briStripWidth; x++) {
	    int i = (int) ( briColors.length * ((double) (x - briStripX) / briStripWidth));
	    if (briColors[i] == b) {
		brightnessIndex = i;
		break;
	    }
	}

	// The fallback, entry 96, is the unmodified base color.
	if ( brightnessIndex < 0 || brightnessIndex >= briColors.length )
	    brightnessIndex = briColors.length / 2;

	invalidate();
    }

    /**
     * The activity reads this when OK is pressed; all three indexes must be in range.
     */
    public ContentValues getCurrentSelection() {
	ContentValues selection = new ContentValues();
	selection.put("h", new Integer(hueColors[hueIndex]));
	selection.put("s", new Integer(satColors[satIndex]));
	selection.put("b", new Integer(briColors[brightnessIndex]));
	return selection;
    }

    private void layoutStrips(Canvas canvas) {
	
	// Theme indexes of 4 and above get black markers; lower ones get white.
	if ( appThemeIdx >= 4 ) markerColor = Color.BLACK;
	else markerColor = Color.WHITE;
	
	int wCvs = canvas.getWidth();
	int hCvs = canvas.getHeight();
	
	// Height loses 0.6 of the bottom margin dimension; width loses both side margins only in the
	// wide case.
	hCvs -= (int) (0.6 * getContext().getResources()
			.getDimensionPixelSize(Dimens.bottomMargin));

	// wide canvas: strips to the right of the preview box
	if ( wCvs > hCvs ) {

	    // In the wide case, the box takes 60% of the width and the strips stack on the right as
	    // brightness, saturation and hue, each a third of the height.
	    wCvs -= 2 * getContext().getResources()
			    .getDimensionPixelSize(Dimens.sideMargin);

	    boxLeft = paddingH;
	    boxTop = paddingV;
	    
	    mainWidth = (int) (0.6 * wCvs - 2 * paddingV);
	    mainHeight = hCvs - 2 * paddingH;
	    
	    briStripX = paddingH + mainWidth;
	    briStripY = paddingV;

	    briStripWidth = wCvs - mainWidth - paddingH;
	    briStripHeight = hCvs / 3;

	    satStripX = briStripX;
	    satStripY = briStripY + briStripHeight;

	    satStripWidth = briStripWidth;
	    satStripHeight = briStripHeight;

	    hueStripX = satStripX;
	    hueStripY = satStripY + satStripHeight;

	    hueStripWidth = satStripWidth;
	    hueStripHeight = briStripHeight;
	    
	}
	else {

	    // In the tall case, the box spans the width and 60% of the height, and the strips share
	    // the rest in thirds. Example: 600×1000 with no bottom margin gives a 580×580 box and
	    // strips 140 high at y 590, 730 and 870.
	    boxLeft = paddingH;
	    boxTop = paddingV;
	    
	    mainWidth = wCvs - 2 * paddingV;
	    mainHeight = (int) (0.6 * hCvs - 2 * paddingH);
	    
	    briStripX = paddingH;
	    briStripY = paddingV + mainHeight;
	    
	    briStripWidth = mainWidth;
	    briStripHeight = (hCvs - mainHeight) / 3;

	    satStripX = briStripX;
	    satStripY = briStripY + briStripHeight;

	    satStripWidth = briStripWidth;
	    satStripHeight = (hCvs - mainHeight) / 3;

	    hueStripX = satStripX;
	    hueStripY = satStripY + satStripHeight;

	    hueStripWidth = satStripWidth;
	    hueStripHeight = (hCvs - mainHeight) / 3;
	}
	
	// The message is queued, so the layout callback runs after this draw, with the geometry
	// already set.
	if ( ! layoutReady ) {
	    Handler uiHandler = new Handler(layoutCallback);
	    uiHandler.sendMessage(new Message());
	}
	layoutReady = true;
    }


    public boolean getInitLayoutStatus() { return layoutReady; }

    /**
     * Clearing layoutReady makes the next draw fire layoutCallback even when the view was laid out
     * before.
     */
    public void setCallbacks(Handler.Callback appSelectionReader, Handler.Callback layoutCallback) {
	changeCallback = appSelectionReader;
	this.layoutCallback = layoutCallback;
	layoutReady = false;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	
	layoutStrips(canvas);
	
	if ( hueColors == null || satColors == null || briColors == null )
	    return;

	// This is the slot width per entry. Strokes are drawn slightly wider than a slot so
	// neighbouring lines overlap without gaps.
	final float hueWidth = hueStripWidth / (float) hueColors.length;
	final float satWidth = satStripWidth / (float) satColors.length;
	final float briWidth = briStripWidth / (float) briColors.length;

	Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
	p.setTextAlign(Paint.Align.CENTER);
	p.setStrokeWidth(hueWidth + 2);

	// hl and hr capture the X of the range ends for the frame. Entries strictly inside the range
	// are drawn taller, inset height/5 rather than height/3.
	int hl = -1;
	int hr = -1;
	for (int i = 0; i < hueColors.length; i++) {
	    int x = (int) (p.getStrokeWidth() / 2 + hueStripX
		    + i * hueWidth);
	    p.setColor(hueColors[i]);
	    hl = i == hueRangeStart ? x : hl;
	    hr = i == hueRangeEnd ? x : hr;
	    if ( i <= hueRangeStart || i >= hueRangeEnd)
		canvas.drawLine(x, hueStripY + hueStripHeight / 3,
		    x, hueStripY + hueStripHeight - hueStripHeight / 3, p);
	    else
		canvas.drawLine(x, hueStripY + hueStripHeight / 5,
			    x, hueStripY + hueStripHeight - hueStripHeight / 5, p);
	}

	PathEffect effects = new CornerPathEffect(
		getResources().getDimensionPixelSize(
			Dimens.cornerRadius));

	// frame around the selected hue range
	Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
	frame.setColor(markerColor);
	frame.setStyle(Paint.Style.STROKE);
	frame.setStrokeCap(Paint.Cap.ROUND);
	frame.setStrokeWidth(getResources()
			.getDimensionPixelSize(Dimens.markerStrokeWidth));
	frame.setStrokeJoin(Paint.Join.ROUND);
	frame.setStrokeCap(Paint.Cap.ROUND);
	frame.setPathEffect(effects);
	frame.setAntiAlias(true);
	canvas.drawRect(hl,
		hueStripY + paddingV, hr,
		hueStripY + hueStripHeight - paddingV, frame);

	p.setStrokeWidth(satWidth + 1);
		for (int i = 0; i < satColors.length; i++) {
			p.setColor(satColors[i]);
	    canvas.drawLine
	    	(satStripX + p.getStrokeWidth() / 2 + i * satWidth,
	    		satStripY + satStripHeight / 3,
	    	satStripX + p.getStrokeWidth() / 2 + i * satWidth,
	    	satStripY + satStripHeight - satStripHeight / 3, p);
		}
		
		// saturation marker
		Paint satMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	satMarker.setColor(markerColor);
	satMarker.setStrokeCap(Paint.Cap.ROUND);
	satMarker.setStrokeWidth(getResources()
			.getDimensionPixelSize(Dimens.markerStrokeWidth) * 2);
	
	// This finds the first pixel column mapping to satIndex. If there is none, or it lies within
	// twice the marker width of the right edge, the marker is pinned at that distance from the
	// edge.
	int x = -1;
	for (int i = satStripX; i < satStripX + satStripWidth; i++) {
	    int beamIndex = (int) (satColors.length
		    * ((double) (i - satStripX) / satStripWidth));
	    if ( beamIndex == satIndex ) {
		x = i;
		break;
	    }
	}

	if ( x == -1 || x > satStripX + satStripWidth - 2 * satMarker.getStrokeWidth() )
	    x = (int) (satStripX + satStripWidth - 2 * satMarker.getStrokeWidth());

	canvas.drawLine
	    ((float) x - satMarker.getStrokeWidth() / 2,
		    satStripY + satStripHeight / 5,
		(float) x - satMarker.getStrokeWidth() / 2,
		    satStripY + satStripHeight - satStripHeight / 5, satMarker);
	// A circle of twice the stroke width sits on the lower end of the marker line.
	canvas.drawCircle
	    ((float) x - satMarker.getStrokeWidth() / 2,
		    satStripY + satStripHeight
		    - satStripHeight / 5,
		    satMarker.getStrokeWidth() * 2.0f
				, satMarker);

	p.setStrokeWidth(briWidth + 1);
		for (int i = 0; i < briColors.length; i++) {
			p.setColor(briColors[i]);
	    canvas.drawLine(briStripX + p.getStrokeWidth() / 2 + i * briWidth,
		    briStripY + briStripHeight / 3,
	    	briStripX + p.getStrokeWidth() / 2 + i * briWidth,
	    	briStripY + briStripHeight - briStripHeight / 3, p);
		}
		
		// brightness marker
		Paint briMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
		briMarker.setColor(markerColor);
		briMarker.setStrokeCap(Paint.Cap.ROUND);
		briMarker.setStrokeWidth(getResources()
			.getDimensionPixelSize(Dimens.markerStrokeWidth) * 2);
		
		// The brightness marker uses the same search without pinning; if no column maps to
		// brightnessIndex, no marker is drawn.
		x = -1;
		for (int i = briStripX; i < briStripX + briStripWidth; i++) {
	    int beamIndex = (int) (briColors.length
		    * ((double) (i - briStripX) / briStripWidth));
		    if ( beamIndex == brightnessIndex ) {
			x = i;
			break;
		    }
		}
		
		if ( x != -1 ) {
		canvas.drawLine
		    ((float) x - briMarker.getStrokeWidth() / 2,
			    briStripY + briStripHeight / 5,
			(float) x - briMarker.getStrokeWidth() / 2.0f,
			    briStripY + briStripHeight
				    - briStripHeight / 5, briMarker);
		canvas.drawCircle
		    ((float) x - briMarker.getStrokeWidth() / 2, 
			    briStripY + briStripHeight
				    - briStripHeight / 5,
				    briMarker.getStrokeWidth() * 2.0f
						, briMarker);
		}

		// preview of the selected color
		p.setColor(briColors[brightnessIndex]);
		// The box is filled with the brightness color, which is the final selection. It is
		// shortened on the right when wide and at the bottom when tall, by a fraction of the strip
		// height.
		if ( canvas.getWidth() > canvas.getHeight() )
		    canvas.drawRect(boxLeft, boxTop
			    , boxLeft + mainWidth - briStripHeight / 3
			    , boxTop + mainHeight, p);
		else
		    canvas.drawRect(boxLeft, boxTop
			    , boxLeft + mainWidth
			    , boxTop + mainHeight - briStripHeight / 2, p);
	
	}

    @Override
    protected void onMeasure(
	    int widthMeasureSpec,
	    int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
