/*
 * Binds a list of TimeSpan entries to RecyclerView rows. onBindViewHolder hands each row to
 * bindItem, which loads that entry's record through NoteRecords.loadValues, fills the summary line
 * and wires the expand and edit buttons. An expanded row is also filled by bindDetails, which
 * loads the record again and lays out one of two field sets, chosen by the entry's detailed flag.
 * The expand click flips the entry's expanded flag in the shared list, stores the clicked position
 * in expandedPosition and rebinds every row; only that position animates its detail container.
 * bindDetails may also write a converted price back to the record.
 */
package app.timeline2;

import app.data.DatabaseHelper;
import app.data.BookmarksBackup;
import app.data.PriceTableFormatter;
import app.data.NoteRecords;
import app.data.ThemeUtils;
import app.data.TimeFormat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.history.ActEditHistoryEntry;
import gmin.app.reservations.dds.free.timeline_rsv.ActTimeLineRsv;

import java.util.ArrayList;
import java.util.Calendar;

public  class TimelineAdapter extends RecyclerView.Adapter {
    private DatabaseHelper helper;
    /**
     * Caller's list reference, not a copy; expanded flags are flipped on these same objects, so a
     * row's state outlives its view being recycled and rebound.
     */
    private ArrayList<TimeSpan> items;
    private Activity activity;
    private boolean  animated = false;
    /**
     * Row whose expand state changed last, or -1 before any click; bindItem animates only this row
     * and switches the other rows' detail containers instantly. Only the expand click assigns it,
     * so it keeps its value after the animation and any later bind of that row animates again.
     */
    private int expandedPosition = -1;
    /**
     * Single instances built once in the constructor and shared by all rows.
     */
    Animation fadeIn, fadeOut;

    /**
     * The activity is kept to resolve column names, theme values and strings and to start the edit
     * screen; the helper and the list are stored as given.
     */
    public TimelineAdapter(ActTimeLineRsv act4, DatabaseHelper h, ArrayList<TimeSpan> l) {
        activity = act4;
        helper = h;
        items = l;

        // Fade-in runs from fully transparent to opaque over 300 ms; the fade-out below runs the
        // other way in 120 ms.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(120);

    }
    /**
     * Fade-in only animates, because the caller has already made the layout visible. Fade-out
     * leaves the layout visible while it plays and sets it GONE when it ends; the listener is
     * attached again on each call so it refers to the layout passed this time. Nothing happens if
     * the matching animation is null.
     */
    public void animateLayout(final LinearLayout layout, boolean makeVisible){

        if (makeVisible && fadeIn != null) {
            layout.startAnimation(fadeIn);
        }
        else {
            if (fadeOut != null) {
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layout.startAnimation(fadeOut);
            }
        }
    }


    public void bindItem(final ItemViewHolder rv, final int position){
        Calendar cal = Calendar.getInstance();
        String str;
        ContentValues values = null;
        // Holders are reused, so the row is reset first (title shown, both comments hidden) before
        // this entry's data decides what reappears.
        rv.itemView.findViewById(R.id.timeline2_item_title).setVisibility(View.VISIBLE);
        rv.itemView.findViewById(R.id.timeline2_item_comment).setVisibility(View.GONE);
        rv.itemView.findViewById(R.id.timeline2_item_cash_comment).setVisibility(View.GONE);

        //---------------- color box ----------------------------------
        if(items.get(position).detailed)
            ((ImageView) rv.itemView.findViewById(R.id.timeline2_item_kolor)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.img_box_big));
        else
            ((ImageView) rv.itemView.findViewById(R.id.timeline2_item_kolor)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.img_box) );

        // Non-detailed rows hide both comment views; detailed rows may show comment2 below, and
        // comment stays hidden for every row after the reset above.
        if(!items.get(position).detailed) {
            rv.itemView.findViewById(R.id.timeline2_item_comment2).setVisibility(View.GONE);
            rv.itemView.findViewById(R.id.timeline2_item_comment).setVisibility(View.GONE);
        }
        // content values----------------------------------------------------------------------------
        values = NoteRecords.loadValues(items.get(position).id, activity, helper);
        // an empty record keeps just the box, with no title nor comment
        if(values != null && values.size() > 0) {
            // Detailed: comment2 shows col_location2 when it is non-empty, and the title shows a
            // formatted time taken from the record rather than from the TimeSpan.
            if( items.get(position).detailed) {
                // comment in the middle
                str = values.getAsString(activity.getString(R.string.col_location2));
                if(str != null && !str.isEmpty()) {
                    ((TextView) rv.itemView.findViewById(R.id.timeline2_item_comment2)).setText(str);
                    rv.itemView.findViewById(R.id.timeline2_item_comment2).setVisibility(View.VISIBLE);
                }
                else {
                    ((TextView) rv.itemView.findViewById(R.id.timeline2_item_comment2)).setText("");
                    rv.itemView.findViewById(R.id.timeline2_item_comment2).setVisibility(View.GONE);
                }
                // read but not shown
                str = values.getAsString(activity.getString(R.string.col_price2));

                // col_type 0 titles the row with col_start and any other type with col_dateend,
                // matching which end bindDetails shows in bold. col_type and the chosen time
                // column must be present, because unboxing a missing value throws
                // NullPointerException.
                if(values.getAsInteger(activity.getString(R.string.col_type)) == 0)
                  cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_start)));
                else
                  cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_dateend)));
                str = TimeFormat.formatDateTime(activity, cal);
                ((TextView) rv.itemView.findViewById(R.id.timeline2_item_title)).setText(str);

            } else {
                // Non-detailed: the title comes from the TimeSpan's own time, and the cash comment
                // shows col_remarks.
                cal.setTimeInMillis(items.get(position).time);
                str = TimeFormat.formatDateTime(activity, cal);
                ((TextView) rv.itemView.findViewById(R.id.timeline2_item_title)).setText(str);
                ((TextView) rv.itemView.findViewById(R.id.timeline2_item_cash_comment)).setText(values.getAsString(activity.getString(R.string.col_remarks)));
                rv.itemView.findViewById(R.id.timeline2_item_cash_comment).setVisibility(View.VISIBLE);
            }
        }

        //----------------- expand arrow button ------------------------------------------
        rv.itemView.findViewById(R.id.timeline2_item_expand_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound; because notifyDataSetChanged rebinds
                // every row, each listener is rebuilt with the current index. The flag is stored
                // on the list item, so the state survives scrolling.
                items.get(position).expanded = ! items.get(position).expanded;

                expandedPosition = position;
                // Rebinding all rows applies the new state, because bindItem reads expanded and
                // expandedPosition to choose between show, hide and animate.
                notifyDataSetChanged();
            }
        });

        //  we must recognize if this one has been expanded
        if(items.get(position).expanded) {
            // buttons
            rv.itemView.findViewById(R.id.timeline2_item_edit_button).setVisibility(View.VISIBLE);
            // Opens ActEditHistoryEntry for this entry's record id, passed under the extra id. The
            // result returns to the activity's onActivityResult with request code 9301.
            rv.itemView.findViewById(R.id.timeline2_item_edit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, ActEditHistoryEntry.class);
                    i.putExtra("id", items.get(position).id );
                    activity.startActivityForResult(i, 9301);
                }
            });

            //----------------- details of alarm content ------------------------------------------
            bindDetails(rv, position);
            // bindDetails fills the views just before the container is made visible, so a fade-in
            // starts on views that already hold this entry's data.
            rv.itemView.findViewById(R.id.timeline2_detail_container).setVisibility(View.VISIBLE);

            // Only the row just clicked fades in; other expanded rows appear at once when they are
            // rebound.
            if(expandedPosition == position) {
                animateLayout((LinearLayout)rv.itemView.findViewById(R.id.timeline2_detail_container), true);
            }
        }
        else {
            // Collapsed: the clicked row fades out, and animateLayout hides it when the fade ends;
            // any other collapsed row is hidden directly.
            rv.itemView.findViewById(R.id.timeline2_item_edit_button).setVisibility(View.GONE);
            if(expandedPosition == position) {
                animateLayout((LinearLayout)rv.itemView.findViewById(R.id.timeline2_detail_container), false);
            }
            else
                (rv.itemView.findViewById(R.id.timeline2_detail_container)).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the detail container from a fresh load of the record. Every row uses col_date and
     * col_title. Detailed entries then fill period, reminder, repeat, price, location, address,
     * totals table and other fields and show the currency block. Other entries fill the ether
     * views from col_price, col_remarks, col_newspaper and col_others.
     */
    private void bindDetails(  ItemViewHolder holder, int position){
        Calendar cal = Calendar.getInstance();
        String str;
        ContentValues values = null;

        values = NoteRecords.loadValues(items.get(position).id, activity, helper);
        // Because holders are reused, returning early on a null record can leave another entry's
        // details in these views.
        if (values == null)
            return;  // leave the views as they are

        //---------------  date and time ---------------------
        cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_date)));
        // midnight: show the date only
        if(cal.get(Calendar.HOUR_OF_DAY)+cal.get(Calendar.MINUTE)==0){
            ((TextView) holder.itemView.findViewById(R.id.timeline2_time_date)).setText(TimeFormat.formatDate( activity, cal) );
        }
        else {
            ((TextView) holder.itemView.findViewById(R.id.timeline2_time_date)).setText(TimeFormat.formatDateTime( activity, cal) );
        }
        // Hour plus minute is zero only at 00:00, since neither is negative: 00:00 shows the date
        // alone, while 00:05 sums to 5 and shows date and time. Either way the date view is shown.
        holder.itemView.findViewById(R.id.timeline2_time_date).setVisibility(View.VISIBLE);

        ////----------------  title ---------------------------------------------------
        str = values.getAsString(activity.getString(R.string.col_title));
        // Every text field below follows this pattern: a missing or empty value clears the text
        // and hides the view, so a recycled row keeps no stale text.
        if(str != null && !str.isEmpty())
        {
            ((TextView) holder.itemView.findViewById(R.id.timeline2_title)).setText(str );
            holder.itemView.findViewById(R.id.timeline2_title).setVisibility(View.VISIBLE);
        }
        else{
            ((TextView) holder.itemView.findViewById(R.id.timeline2_title)).setText("" );
            holder.itemView.findViewById(R.id.timeline2_title).setVisibility(View.GONE);
        }

        //----------------  detailed alarm type ---------------------------------------
        if(items.get(position).detailed){
            // A highlight such as VIP is shown framed as * VIP *.
            str = values.getAsString(activity.getString(R.string.col_highlight));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_remark)).setText("* " + str + " *" );
                holder.itemView.findViewById(R.id.timeline2_remark).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_remark)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_remark).setVisibility(View.GONE);
            }
            // cal holds the start first; the end is later formatted into the same Calendar.
            cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_start)));
            // an end time is set: show start, end and duration
            if(values.getAsLong(activity.getString(R.string.col_dateend))>1000000L) {
                String dura = "";
                ((TextView) holder.itemView.findViewById(R.id.timeline2_price)).setText(  TimeFormat.formatDateTime( activity, cal) );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_price)).setVisibility(View.VISIBLE);

                cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_dateend)));
                str = TimeFormat.formatDateTime( activity, cal);
                ((TextView) holder.itemView.findViewById(R.id.timeline2_price_end)).setText(str);
                ((TextView) holder.itemView.findViewById(R.id.timeline2_price_end)).setVisibility(View.VISIBLE);

                // Duration is end minus start in milliseconds: a start of 10:00 and an end of
                // 11:30 pass 5400000 to formatDuration.
                dura = TimeFormat.formatDuration(activity, values.getAsLong(activity.getString(R.string.col_dateend))
                        -values.getAsLong(activity.getString(R.string.col_start)));
                ((TextView) holder.itemView.findViewById(R.id.timeline2_peri)).setText(dura);
                // Type 0 emphasizes the start (bold, period color) and shows the end ribbon; any
                // other type emphasizes the end and shows the start ribbon. Color and typeface are
                // set on both views every time because holders are reused.
                if(values.getAsInteger(activity.getString(R.string.col_type)) == 0) {
                    ((ImageView) holder.itemView.findViewById(R.id.timeline2_small_ribbon_end)).setVisibility(View.VISIBLE);
                    ((ImageView) holder.itemView.findViewById(R.id.timeline2_small_ribbon_start)).setVisibility(View.GONE);
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.periodcolor));
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price)).setTypeface(null, Typeface.BOLD );

                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price_end)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.price_textcolor) );
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price_end)).setTypeface(null, Typeface.ITALIC);
                }
                else {
                    ((ImageView) holder.itemView.findViewById(R.id.timeline2_small_ribbon_end)).setVisibility(View.GONE);
                    ((ImageView) holder.itemView.findViewById(R.id.timeline2_small_ribbon_start)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.price_textcolor) );
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price)).setTypeface(null, Typeface.ITALIC);
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price_end)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.periodcolor));
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_price_end)).setTypeface(null, Typeface.BOLD );
                }
            } else
            {
                // Without an end time, both time views and both ribbons are hidden, and the period
                // view shows the raw col_period text instead of a computed duration.
                holder.itemView.findViewById(R.id.timeline2_price).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.timeline2_small_ribbon_end).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.timeline2_price_end).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.timeline2_small_ribbon_start).setVisibility(View.GONE);
                str = values.getAsString(activity.getString(R.string.col_period));
                ((TextView) holder.itemView.findViewById(R.id.timeline2_peri)).setText(str);
            }
            // The period view is shown in both cases, even if its text is empty.
            holder.itemView.findViewById(R.id.timeline2_peri).setVisibility(View.VISIBLE);

            //----------------  reminder ---------------------------------------
            str = values.getAsString(activity.getString(R.string.col_remarks));
            // As with the other fields, a missing or empty remark hides the view.
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_remark2)).setText( str );
                holder.itemView.findViewById(R.id.timeline2_remark2).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_remark2)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_remark2).setVisibility(View.GONE);
            }

            //----------------  repeat ---------------------------------------
            str = "";
            // Repeat and advance are joined with a slash only when both are positive. Repeat 3
            // with advance 15 gives the every text, two spaces and 3, then a slash, then the
            // advanceby text, two spaces and 15. A zero or negative value leaves its part out, and
            // an empty result hides the view.
            if(values.getAsInteger(activity.getString(R.string.col_repeat)).intValue() > 0) {
                str = activity.getString(R.string.every)+"  " + values.getAsString(activity.getString(R.string.col_repeat));
            }
            if( values.getAsInteger(activity.getString(R.string.col_advance)).intValue() > 0) {
                if(!str.isEmpty()) {
                    str += " / ";
                }
                str += activity.getString(R.string.advanceby)+"  " + values.getAsString(activity.getString(R.string.col_advance));
            }
            if(!str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_repeat2)).setText( str );
                holder.itemView.findViewById(R.id.timeline2_repeat2).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_repeat2)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_repeat2).setVisibility(View.GONE);
            }

            //----------------  simple price or price2 ---------------------------------------
            str = values.getAsString(activity.getString(R.string.col_price2));
            // Matches an optional minus sign followed by digits or commas, such as "1200", "-300"
            // or "1,50". A null col_price2 skips the match.
            if(str != null && str.matches("-[0-9]+|-[0-9,]+|[0-9]+|[0-9,]+")) {
                // a price stored as a plain number is converted and saved back
                str = BookmarksBackup.convertPrice(activity, helper, str);
                // The converted text is saved to this record's col_price2, so later loads read it
                // instead of the raw number; it is also what the view below shows.
                ContentValues newrow = new ContentValues();
                newrow.put(activity.getString(R.string.col_price2), str);
                NoteRecords.update4(items.get(position).id, newrow, activity, helper);
            }
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_price2)).setText( str );
                holder.itemView.findViewById(R.id.timeline2_price2).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_price2)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_price2).setVisibility(View.GONE);
            }

            //----------------  location ---------------------------------------
            str = values.getAsString(activity.getString(R.string.col_location2));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_location)).setText( str );
                holder.itemView.findViewById(R.id.timeline2_location).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_location)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_location).setVisibility(View.GONE);
            }

            str = values.getAsString(activity.getString(R.string.col_address));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_address)).setText( str );
                holder.itemView.findViewById(R.id.timeline2_address).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_address)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_address).setVisibility(View.GONE);
            }

            //---------------  meal & drinks table ---------------------------------------------------------------------------------
            if( (values.getAsDouble(activity.getString(R.string.col_drinkprice)) > 0.0) || (values.getAsDouble(activity.getString(R.string.col_accomodationprice)) > 0.0)
                    || (values.getAsDouble(activity.getString(R.string.col_transportprice)) > 0.0) || (values.getAsDouble(activity.getString(R.string.col_taxiprice)) > 0.0)
                    ) {

                // The totals table is filled and shown when at least one of the four amounts is
                // above zero, and all four must be present to unbox. showTotals receives the
                // currency from col_curr2 and the four amounts.
                new PriceTableFormatter().showTotals(   (TableLayout )(holder.itemView.findViewById(R.id.sumTable2))
                        ,values.getAsString(activity.getString(R.string.col_curr2))
                        ,values.getAsDouble(activity.getString(R.string.col_drinkprice)).doubleValue()
                        ,values.getAsDouble(activity.getString(R.string.col_accomodationprice)).doubleValue()
                        ,values.getAsDouble(activity.getString(R.string.col_transportprice)).doubleValue()
                        ,values.getAsDouble(activity.getString(R.string.col_taxiprice)).doubleValue()
                );
                holder.itemView.findViewById(R.id.sumTable2).setVisibility(View.VISIBLE);
            }
            else {
                holder.itemView.findViewById(R.id.sumTable2).setVisibility(View.GONE);
            }//-----------------------------------------------------------------------------------------------

            //----------------  newspapers  ---------------------------------------

            str = values.getAsString(activity.getString(R.string.col_newspaper));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_newspaper)).setText( str );
                holder.itemView.findViewById(R.id.timeline2_newspaper).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_newspaper)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_newspaper).setVisibility(View.GONE);
            }

            str = values.getAsString(activity.getString(R.string.col_others));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_other)).setText(str );
                holder.itemView.findViewById(R.id.timeline2_other).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_other)).setText("" );
                holder.itemView.findViewById(R.id.timeline2_other).setVisibility(View.GONE);
            }

            //----------------  showing/hiding others  ---------------------------------------
            holder.itemView.findViewById(R.id.timeline2_item_etherfields).setVisibility(View.GONE);
            // Detailed rows hide the ether block and show the currency block; the non-detailed
            // branch does the opposite at its end.
            holder.itemView.findViewById(R.id.timeline2_item_detail_currency).setVisibility(View.VISIBLE);
        }
        else {
            // a date is shown only when one was entered (-1 means none)
            if(values.getAsLong(activity.getString(R.string.col_price)).longValue() !=-1) {
                // For rows that are not detailed, col_price holds a timestamp. When it is -1, the
                // etherdate view is cleared and hidden.
                cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_price)));
                cal.setTimeInMillis(values.getAsLong(activity.getString(R.string.col_price)));
                // The formatted result decides visibility: an empty string clears and hides the
                // etherdate view, just as -1 does.
                str = TimeFormat.formatDateTime( activity, cal);
                if(str != null && !str.isEmpty()) {
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdate)).setText(str);
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdate)).setVisibility(View.VISIBLE);
                }
                else{
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdate)).setText("");
                    ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdate)).setVisibility(View.GONE);
                }
            }
            else {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdate)).setText("");
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdate)).setVisibility(View.GONE);
            }

            // Non-detailed rows reuse col_remarks, col_newspaper and col_others and show them in
            // the ethertime, etherflight and etherdesc views with the same hide-when-empty rule.
            str = values.getAsString(activity.getString(R.string.col_remarks));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_ethertime)).setText(str );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_ethertime)).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_ethertime)).setText("" );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_ethertime)).setVisibility(View.GONE);
            }

            str = values.getAsString(activity.getString(R.string.col_newspaper));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherflight)).setText(str );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherflight)).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherflight)).setText("" );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherflight)).setVisibility(View.GONE);
            }

            str = values.getAsString(activity.getString(R.string.col_others));
            if(str != null && !str.isEmpty())
            {
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdesc)).setText(str );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdesc)).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdesc)).setText("" );
                ((TextView) holder.itemView.findViewById(R.id.timeline2_etherdesc)).setVisibility(View.GONE);
            }
            // Shows the ether block and hides the currency block, the reverse of the detailed
            // branch.
            holder.itemView.findViewById(R.id.timeline2_item_detail_currency).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.timeline2_item_etherfields).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TimelineAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, whatever viewType is. attachToRoot is false because the
        // RecyclerView adds the row itself, and the root must be a LinearLayout for this cast and
        // for the holder.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline2_item_small, parent, false);
        TimelineAdapter.ItemViewHolder timelineViewHolder = new TimelineAdapter.ItemViewHolder(layout);

        return timelineViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder comes from onCreateViewHolder, which only creates ItemViewHolder, so the
        // cast holds.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        bindItem(holder, position);
    }

    /**
     * Redeclares itemView as a LinearLayout field that hides the base field of the same name; both
     * refer to the same row view, so callers get the typed reference without a cast.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemView;

        public ItemViewHolder(LinearLayout v) {
            super(v);
            itemView = v;
        }
    }



}
