/*
 * Shows the stored groups as a vertical list of buttons and lets the user reorder them, either by
 * dragging one button onto another or all at once by color type, then writes the resulting order
 * back to the database. onCreate loads every record into groupMap, keyed by its timestamp, and
 * fills groupIds with those keys in load order. groupIds is the display order: populateList draws
 * from it, moveGroup and applyPositions rewrite it, and saveOrderAndFinish reads it. Each change
 * to groupIds is followed by a full rebuild of the list. The save button stores each group's array
 * index as its position and finishes with RESULT_OK.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.ColorLookup;
import app.data.ContentRecord;
import app.data.PanelAnimator;
import app.data.ThemeUtils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*****************************************************************************************
 *
 * This class allow user to set group position
 *
 * ***************************************************************************************/

public class SetGrpListPositionAct extends ComponentActivity {
    /**
     * Kept so the anonymous listeners below can reach the activity without qualifying this.
     */
    ComponentActivity activity = this;
    /**
     * Created in onCreate and closed in onDestroy; every load and update in this activity goes
     * through it.
     */
    DatabaseHelper dbHelper = null;

    /**
     * Id of the group to mark; stays -1 until it is taken from the "id" extra or from the stored
     * selection.
     */
    private long selectedId = -1;
    /**
     * Set only by applyPositions, to the slot the selected group lands in.
     */
    private int selectedIndex = -1;
    private int highlightIndex = -1;
    /**
     * Maps each record timestamp, the same long stored in groupIds, to its GroupItem; only
     * groupIds decides the order shown.
     */
    HashMap       groupMap = null;
    /**
     * Measured height of the last row built, with its top margin counted twice; each rebuild
     * overwrites it row by row.
     */
    private int   rowHeight = -1;
    /**
     * Current display order of group keys; index i is both the row drawn at position i and the
     * position value saved for that group.
     */
    long[] groupIds;
    private  PanelAnimator panelAnimator;

    /**
     * Drag state written by DragListener; dragFromIndex is reset to -1 at each drag start, so the
     * first button entered is taken as the source.
     */
    CharSequence dragStartText;
    CharSequence dragCurrentText;
    int          dragFromIndex;
    int          dragToIndex;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the rows because their widths are derived from the current screen width.
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdge(activity, R.id.root_layout);
        populateList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listgroup_layout_new);
        ThemeUtils.applyEdgeToEdge(activity, R.id.root_layout);

        // The intent extra "id" picks the group to mark; without it the stored selected group is
        // used instead.
        if ((getIntent() != null) && (getIntent().hasExtra("id") == true)) {
            selectedId = getIntent().getLongExtra("id", -1);
        }
        dbHelper = new DatabaseHelper(activity);
        if (selectedId == -1) {
            ContentValues selectedGroup = null;

            // fall back to the selected group
            selectedGroup = ColorLookup.loadSelectedValues(activity, dbHelper);
            // finish() only schedules the close and does not return, so each check returns right
            // after it.
            if (selectedGroup == null) {finish(); return;}
            if (selectedGroup.size() == 0) {finish(); return;}
            // The "_id" column of the stored selection becomes the group to mark.
            selectedId = selectedGroup.getAsLong("_id");
        }

        // open database and query it
        {
            // A missing or empty record list closes the activity, since there is nothing to
            // reorder.
            ArrayList records = ColorLookup.loadRecords(activity, dbHelper);
            if (records == null) {finish(); return;}
            if (records.size() == 0) {finish(); return;}
            groupMap = new HashMap();
            groupIds = new long[records.size()];
            for (int i = 0; i < records.size(); i++) {
                // get item id and store on array
                groupIds[i] = ((ContentRecord) records.get(i)).getTimestamp();
                int b = ((ContentRecord) records.get(i)).getValues().getAsInteger(activity.getString(R.string.cfg_alarm_db_column_2));
                int v = ((ContentRecord) records.get(i)).getValues().getAsInteger(activity.getString(R.string.cfg_alarm_db_column_visible));
                int p = ((ContentRecord) records.get(i)).getValues().getAsInteger(activity.getString(R.string.cfg_alarm_db_column_3));
                String gn = ((ContentRecord) records.get(i)).getValues().getAsString(activity.getString(R.string.cfg_alarm_db_column_name));
                String gd = ((ContentRecord) records.get(i)).getValues().getAsString(activity.getString(R.string.cfg_alarm_db_column_descr));
                // Name and description are joined with no separator, so name "Room" and
                // description "A" show as "RoomA".
                String gn2 = gn + gd;
                // Column 2 becomes the color type, column 3 the stored position, and the visible
                // column the status checked when drawing.
                groupMap.put(((ContentRecord) records.get(i)).getTimestamp(), (gmin.app.reservations.dds.free.SetGrpListPositionAct.GroupItem) new gmin.app.reservations.dds.free.SetGrpListPositionAct.GroupItem(gn2, b, p, v));
            }
        }

        // set listeners for UI elements
        {
            View view;      // buttons' reference

            // back button
            view = activity.findViewById(R.id.backButton);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back leaves the database untouched.
                    activity.setResult(RESULT_CANCELED);
                    activity.finish();
                }
            });

            view = activity.findViewById(R.id.setButton);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rearranges groupIds in memory only; nothing reaches the database until the
                    // save button is pressed.
                    applyPositions();
                }
            });
            view = activity.findViewById(R.id.saveButton);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveOrderAndFinish();
                }
            });
        }

        // initialize panel animator
        panelAnimator = new PanelAnimator();
        panelAnimator.setupPanel(activity);
        // end of onCreate()
    }

    @Override
    protected void onDestroy() {
        // close db resources
        if (dbHelper != null) {dbHelper.close();}

        super.onDestroy();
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
        // Rebuilt on every start, so the rows match groupIds whenever the activity becomes visible
        // again.
        populateList();
      }


    /**
     * Rebuilds the whole list from groupIds, one row per entry, each a horizontal layout holding a
     * CleanGroupButton that remembers its group key and row index. Because all views are removed
     * first, repeated calls never duplicate rows.
     */
    private void populateList() {
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.reordergroupslist);
        LinearLayout.LayoutParams layoutParams;
        LinearLayout itemLayout;
        Button itemView;

        int horizontalMargin;
        horizontalMargin = activity.getResources().getDimensionPixelSize(R.dimen.group_listelement_margin_horizontal);

        // remove existing views
        layout.removeAllViews();

        // create group layouts
        layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = horizontalMargin;
        layoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.group_listelement_margin_vertical);
        layoutParams.bottomMargin = 0;

        // get screen size
        int w;
        Display display = ((WindowManager) activity.getApplicationContext().
                getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        w = point.x;

        LinearLayout.LayoutParams dragviewParams = new LinearLayout.LayoutParams(
                (int)(0.15f*(float)w),
                LayoutParams.WRAP_CONTENT);
        dragviewParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams dropviewParams = new LinearLayout.LayoutParams(
                (int)(0.15f*(float)w),
                LayoutParams.WRAP_CONTENT);
        dropviewParams.gravity = Gravity.CENTER;
        // Widths are fractions of the screen width: on a 1080-pixel-wide screen the group button
        // is 540 pixels wide.
        LinearLayout.LayoutParams groupviewParams = new LinearLayout.LayoutParams(
                (int)(0.5f*(float)w),
                LayoutParams.WRAP_CONTENT);
        groupviewParams.gravity = Gravity.CENTER;
        for (int i = 0; i < groupIds.length; i++) {
            long groupId = groupIds[i];
            int color = ((gmin.app.reservations.dds.free.SetGrpListPositionAct.GroupItem)
                    groupMap.get(groupId)).getColorType();
            String name = ((gmin.app.reservations.dds.free.SetGrpListPositionAct.GroupItem)
                    groupMap.get(groupId)).getName();
            // create the group button
            if ( (color == activity.getResources().getInteger(R.integer.cfg_button_color_green))
                    || (color == activity.getResources().getInteger(R.integer.cfg_button_color_blue)) ) {
                itemView = new gmin.app.reservations.dds.free.SetGrpListPositionAct.CleanGroupButton(activity, groupId, i);
            } else if (color == activity.getResources().getInteger(R.integer.cfg_button_color_amber)) {
                itemView = new gmin.app.reservations.dds.free.SetGrpListPositionAct.CleanGroupButton(activity, groupId, i);
            } else {
                itemView = new gmin.app.reservations.dds.free.SetGrpListPositionAct.CleanGroupButton(activity, groupId, i);
            }

            // set text appearance based on theme
            ThemeUtils.setTextViewAppearance(activity,itemView, R.style.wizardbutton);
            itemView.setSingleLine();
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.setText(name);
            itemView.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listelement_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listelement_margin_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listelement_padding_horizontal),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listelement_margin_horizontal));
            // A status of 0 draws the button unchecked, with the theme background color as text;
            // any other value uses white text on the background for its color type.
            if(((gmin.app.reservations.dds.free.SetGrpListPositionAct.GroupItem)groupMap.get(groupId)).getStatus()==0) {
                itemView.setBackgroundResource(R.drawable.wizardbutton_unchecked);
                itemView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.view_background_color));
            } else {
                itemView.setTextColor(Color.WHITE);
                itemView.setBackgroundResource(ColorLookup.getColorBackground(activity, color));
            }
            itemView.setAlpha(1.0f);
            // The tag, "TDR_" followed by the key, is what a drag carries as its plain-text clip.
            itemView.setTag("TDR_" + groupId);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                                                @Override
                                                public boolean onLongClick(View v) {
                                                    // The payload is the button's tag typed as plain
                                                    // text, the MIME type DragListener checks when a
                                                    // drag starts.
                                                    ClipData.Item item = new ClipData.Item((CharSequence)v.getTag());
                                                    String[] clipDescription = new String[1];
                                                    clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                                                    ClipData dragData = new ClipData((CharSequence)v.getTag(), clipDescription, item);
                                                    View.DragShadowBuilder myShadow = new gmin.app.reservations.dds.free.SetGrpListPositionAct.ColorDragShadowBuilder(v);
                                                    v.startDrag(dragData, myShadow, null, 0);
                                                    return false;
                                                }
                                            }
            );
            // Each button gets its own DragListener, but all of them share the activity's drag
            // fields.
            itemView.setOnDragListener(new gmin.app.reservations.dds.free.SetGrpListPositionAct.DragListener());
            // group button has been created

            // create the group layout
            itemLayout = new LinearLayout(activity);

            // create sequence reorder buttons

            ImageView dragView = new ImageView(activity);
            dragView.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin));

            ImageView dropView = new ImageView(activity);
            dropView.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin),
                    activity.getResources().getDimensionPixelSize(R.dimen.group_listsequencebutton_margin));

            // Only the group button is added to the row.
            itemLayout.addView(itemView, groupviewParams);

            // add group to layout
            layout = (LinearLayout) activity.findViewById(R.id.reordergroupslist);
            layout.addView(itemLayout, layoutParams);

            // store group element height
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // For example, a 100-pixel button with an 8-pixel top margin gives 116.
            rowHeight = itemView.getMeasuredHeight() + (2 * layoutParams.topMargin);
        }
    }

    /**
     * Holds one record's display fields; position is stored here, but the order shown comes only
     * from groupIds.
     */
    class GroupItem {
        String name; int colorType;int position; int visible;
        public GroupItem(String name, int color, int position, int visible) {
            this.name = name;
            colorType = color;
            this.position = position;
            this.visible = visible;
        }
        /**
         * Returns the visible column; 0 selects the unchecked look in populateList.
         */
        public int getStatus() {
            return visible;
        }
        public int getColorType() {
            return colorType;
        }
        public String getName() {
            return name;
        }
    }

    /**
     * Button that carries its group key and the row index it was built at; DragListener reads the
     * index, which holds only until the next rebuild.
     */
    private class CleanGroupButton extends Button {
        private long groupId;
        private int index;

        public CleanGroupButton(Context context, long id, int i) {
            super(context);
            groupId = id;
            index = i;
        }
        public int getIndex() {
            return index;
        }
    } // private class CleanGroupButton

    /**
     * Writes each key's array index into column 3 and then finishes; for example, groupIds [7, 3,
     * 9] stores position 0 for 7, 1 for 3 and 2 for 9.
     */
    private void saveOrderAndFinish() {
        // mirror  groupIds (item id's) order with the order field on database

        // update groups table with actual order
        int newpos;
        ContentValues values = new ContentValues();
        for (int f = 0; f < groupIds.length; f++) {
            // update item f with position f
            newpos = f;
            long id = groupIds[f];
            // One ContentValues is reused, and clearing it keeps each update to the position
            // column alone.
            values.clear();
            values.put(activity.getString(R.string.cfg_alarm_db_column_3), newpos);
            ColorLookup.updateRecord(id, values, activity, dbHelper);
        }

        // finish activity
        activity.setResult(RESULT_OK);
        activity.finish();
        return;
    }

    /**
     * Tracks a drag across the group buttons: every button receives the events, and ENTERED events
     * record the source and target indexes that a drop hands to moveGroup.
     */
    protected class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, final DragEvent event) {
            // Handles each of the expected events
            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                    // Only plain-text clips, as built by the long-click handler, are accepted;
                    // returning false means this view receives no further events for the drag.
                    if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // Every accepting button is dimmed while a drag is active and restored
                        // when the drag is over it or has ended.
                        v.setAlpha(0.7f);
                        v.invalidate();

                        dragCurrentText = null;
                        dragFromIndex = -1;

                        return true;
                    }

                    return false;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setAlpha(1.0f);
                    v.invalidate();
                    // the first entered button is the drag source, the latest one the target
                    if (v instanceof CleanGroupButton) {
                        if (dragFromIndex == -1) {
                            dragStartText = ((Button) v).getText();
                            dragFromIndex = ((CleanGroupButton) v).getIndex();
                        }
                        dragCurrentText = ((Button) v).getText();
                        dragToIndex = ((CleanGroupButton) v).getIndex();
                    }
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true; // consume the event

                case DragEvent.ACTION_DROP:
                    ClipData.Item item = event.getClipData().getItemAt(0);

                    // restore view to normal graphics state
                    v.setAlpha(1.0f);
                    v.invalidate();

                    // The move is posted rather than run here, so the list is not rebuilt while
                    // the drop is still being delivered to its views.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // reposition item 'dragFromIndex'
                            moveGroup(dragFromIndex, dragToIndex);
                        }
                    });

                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    v.setAlpha(1.0f);
                    v.invalidate();
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving a button dims it again, as at drag start.
                    v.setAlpha(0.7f);
                    v.invalidate();
                    return true;

                default:
                    break;
            }
            // An unknown action type was received.
            return false;
        }
    } // protected class DragListener implements View.OnDragListener

    /**
     * Draws the drag shadow as a plain light-gray rectangle instead of an image of the view.
     */
    private static class ColorDragShadowBuilder extends View.DragShadowBuilder {
        /**
         * Static, so every builder shares it; each new builder replaces it with a fresh drawable.
         */
        private static Drawable shadowDrawable;

        public ColorDragShadowBuilder(View view) {
            super(view);
            shadowDrawable = new ColorDrawable(Color.LTGRAY);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadowDrawable.draw(canvas);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width, height;

            // The shadow is half the view in each direction; a 400 by 120 view gives a 200 by 60
            // shadow.
            width = (this.getView().getWidth()/2);
            height = (this.getView().getHeight()/2);

            shadowDrawable.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            // Puts the touch point at the shadow's center, (100, 30) in the example above.
            shadowTouchPoint.set((int)(width/2), (int)(height/2));
        }
    } // private static class ColorDragShadowBuilder extends View.DragShadowBuilder {


    /**
     * Moves the key at from to slot to, shifting the keys in between by one, then rebuilds. For
     * [A,B,C,D] with from 0 and to 2, the left shift gives [B,C,D,D], the right shift down to slot
     * 2 gives [B,C,C,D], and the final store gives [B,C,A,D]. With from 3 and to 0, the left shift
     * is skipped and the result is [D,A,B,C].
     */
    void moveGroup(int from, int to) {
        long moveId;

        // Read before either shift overwrites its slot.
        moveId = groupIds[from];

        // two or more groups are needed to make sense this method
        if (groupIds.length < 2) {
            return;
        }

        // adjust gids array disposition
        if (from < (groupIds.length - 1)) {
            long h;
            int w;
            h = 0;
            w = 0;
            for (w = from; w < (groupIds.length - 1); w++) {
                h = groupIds[w + 1];
                groupIds[w] = h;
            }
        }

        // Opens a gap at slot to by shifting keys right; the d-1 check keeps slot 0 from reading
        // index -1.
        for (int d = groupIds.length - 1; d >= to; d--) {
            if (d-1 >= 0) {
                groupIds[d] = groupIds[d - 1];
            }
        }
        groupIds[to] = moveId;

        // rebuild buttons panel
        populateList();
    }

    /**
     * Rebuilds groupIds by color type: each key goes to the slot that ColorLookup.positionIndex
     * gives for its color type, and the selected group's slot is recorded. The change stays in
     * memory until it is saved.
     */
    void applyPositions() {
        long groupId;
        int targetIndex;

        for (Iterator iterator = groupMap.keySet().iterator(); iterator.hasNext(); ) {
            // Keys are the boxed Long timestamps put into groupMap in onCreate.
            groupId = (long)iterator.next();
            targetIndex = ColorLookup.positionIndex[((gmin.app.reservations.dds.free.SetGrpListPositionAct.GroupItem)groupMap.get(groupId)).colorType];
            groupIds[targetIndex] = groupId;
            if (groupId == selectedId) {
                selectedIndex = targetIndex;
                highlightIndex = targetIndex;
            }
        }
        populateList();
    }
}
