/*
 * RecyclerView adapter for timeline cards. Each bind fills in the date, title and details, colours
 * search matches, and shows or hides the expandable contents. Tapping "more" flips the item's
 * expanded flag, remembers that position and rebinds every row. On the next bind only the
 * remembered row animates its contents in or out, while other rows just show or hide them. The
 * edit button of an expanded card opens the entry editor.
 */
package app.timeline;

import app.data.DatabaseHelper;
import app.data.TimeFormat;
import app.data.ThemeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.timeline.ActTimeLine;
import gmin.app.reservations.dds.free.timeline.ActTimeLineEntryEdit;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeLineAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares one list, and each constructor call replaces it for
     * all of them.
     */
    private static ArrayList entries = null;
    Animation hideAnimation;
    Animation showAnimation;
    private boolean selectionEnabled = false;
    private int expandedPosition = -1; // store the position of the expanded note
    private Activity activity;
    private DatabaseHelper settings;
    private long parentId;
    String searchText;

    public TimeLineAdapter(ActTimeLine activity, DatabaseHelper settings, ArrayList entries, long parentId) {
        this.activity = activity;
        this.settings = settings;
        TimeLineAdapter.entries = entries;
        this.parentId = parentId;
        this.searchText = null;

        // 300 ms fade-in; its listener does nothing.
        this.showAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.showAnimation.setDuration(300);
        this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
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

        // 120 ms fade-out; animateCollapse attaches the listener that hides the view afterwards.
        this.hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.hideAnimation.setDuration(120);
    }

    /**
     * Matches without regard to case by lowercasing both strings, and puts a colour span on each
     * hit. The next search starts one past the last hit, so overlaps count too: "aa" in "aaa" is
     * marked at 0 and at 1. A null or empty search text leaves the view untouched.
     */
    private void highlightMatches(Context context, TextView textView, String searchText) {
        Spannable s = new SpannableString(textView.getText());

        int highlightColor = ThemeUtils.getThemeColor(context, R.attr.insearch_color);

        // Highlight each occurrence of the search text
        if (searchText != null && !searchText.isEmpty()) {
            ArrayList spans = new ArrayList();
            spans.clear();
            int pos = 0, termLength = searchText.length();
            int count = 0;

            // Stops when indexOf returns -1 or the start passes the end of the text.
            while (pos < textView.getText().length()) {
                int pos2 = textView.getText().toString().
                        toLowerCase().indexOf(searchText.toLowerCase(), pos);
                if (pos2 >= 0) {
                    spans.add(count, pos2);
                    s.setSpan(new ForegroundColorSpan(highlightColor), pos2, pos2+termLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos = pos2+1;
                    count++;
                }
                else
                    break;
            }
            textView.setText(s);
        }
    }

    /**
     * True fades the layout in. False fades it out and sets it GONE when the animation ends,
     * replacing any listener left on the shared hide animation.
     */
    public void animateCollapse(final LinearLayout llExpand, boolean useShowAnimation) {
        if (useShowAnimation && showAnimation != null) {
            llExpand.startAnimation(showAnimation);
        }
        else if (hideAnimation != null) {
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    llExpand.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            llExpand.startAnimation(hideAnimation);
        }
    }

    public void bindEntry(final EntryViewHolder binding, final int position) {
        // Forced visible on every bind, because recycled views may carry another row's state.
        binding.itemLayout.findViewById(R.id.tlci_date).setVisibility(View.VISIBLE);
        binding.itemLayout.findViewById(R.id.tlci_title).setVisibility(View.VISIBLE);
        Calendar dateTime = Calendar.getInstance();
        ((ImageView)binding.itemLayout.findViewById(R.id.tlci_mark)).setImageResource(ThemeUtils.getThemeResourceId(activity, R.attr.tl_icon));

        // The timestamp is read as milliseconds into a Calendar, then formatted as a date.
        dateTime.setTimeInMillis(((TimeLineItem) entries.get(position)).timestamp);
        ((TextView)binding.itemLayout.findViewById(R.id.tlci_date)).setText(TimeFormat.formatDate(activity, dateTime));
        ((TextView)binding.itemLayout.findViewById(R.id.tlci_title)).setText(((TimeLineItem) entries.get(position)).title);
        // Highlighting must follow setText, because highlightMatches reads the view's current
        // text.
        highlightMatches(activity, (TextView)binding.itemLayout.findViewById(R.id.tlci_title), searchText);
        ((TextView)binding.itemLayout.findViewById(R.id.tlci_details)).setText(((TimeLineItem) entries.get(position)).description);
        highlightMatches(activity, (TextView)binding.itemLayout.findViewById(R.id.tlci_details), searchText);

        // The listener captures this bind's position; notifyDataSetChanged then rebinds all rows,
        // so the new flag takes effect.
        binding.itemLayout.findViewById(R.id.tlci_more).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ((TimeLineItem) entries.get(position)).expanded = !((TimeLineItem) entries.get(position)).expanded;

                expandedPosition = position;  // refresh the expanded position
                notifyDataSetChanged();
            }
        });

        if (((TimeLineItem) entries.get(position)).expanded) {

            // show the edit entry button
            binding.itemLayout.findViewById(R.id.tlci_edit).setVisibility(View.VISIBLE);
            // Replaced on each bind, so it always opens the entry for the current position.
            binding.itemLayout.findViewById(R.id.tlci_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ActTimeLineEntryEdit.class);
                    // Sends the parent id under "pi" and the entry id under "id"; the result
                    // returns to the activity with request code 9301.
                    intent.putExtra("pi", parentId);
                    intent.putExtra("id", ((TimeLineItem) entries.get(position)).entryId);
                    activity.startActivityForResult(intent, 9301);
                }
            });

            // show entry details and animate if it was expanded just now
            binding.itemLayout.findViewById(R.id.tlci_contents).setVisibility(View.VISIBLE);
            // Only the row just toggled fades in; other expanded rows appear without animation.
            if (expandedPosition == position) {
                animateCollapse((LinearLayout)binding.itemLayout.findViewById(R.id.tlci_contents), true);
            }
        }
        else {

            // hide the edit entry button
            binding.itemLayout.findViewById(R.id.tlci_edit).setVisibility(View.GONE);

            // hide entry details
            if (expandedPosition == position) {
                // The row just collapsed fades out and is hidden by the animation listener, while
                // other collapsed rows are hidden at once.
                animateCollapse((LinearLayout)binding.itemLayout.findViewById(R.id.tlci_contents), false);
            }
            else {
                binding.itemLayout.findViewById(R.id.tlci_contents).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.act_timeline_card_item, parent, false);

        return new EntryViewHolder(itemLayout);
    }

    /**
     * Takes effect on the next bind; it does not request a refresh itself.
     */
    public void setSearchText(String text) {
        searchText = text;
    }

    @Override
    public int getItemCount() {
        // With no list yet, the adapter shows zero rows.
        if (entries == null) return 0;
        return entries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns EntryViewHolder.
        EntryViewHolder viewHolder = (EntryViewHolder) holder;
        bindEntry(viewHolder, position);
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public EntryViewHolder(LinearLayout itemLayout) {
            super(itemLayout);
            this.itemLayout = itemLayout;
        }
    }

}
