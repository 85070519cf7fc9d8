/*
 * Binds AppointmentItem rows into a RecyclerView, each row showing start time, title and icon,
 * with an optional selection checkbox and an expandable details panel. Row state lives in the
 * static items list: clicking a row flips its expanded flag, and every flip calls
 * notifyDataSetChanged so bindItem rebinds all rows. Expanded rows get their details from
 * AppointmentBinder.bindDetails, plus two action views that start other activities. In selection
 * mode each row's checkbox state is kept by appointment id in selectedIds, not by position, and
 * expandedPosition marks the last toggled row so that only that row animates.
 */
package app.appointments;

import app.data.DatabaseHelper;
import app.data.ThemeUtils;
import app.data.TimeFormat;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.AddReservationActivity;
import gmin.app.reservations.dds.free.CsAppMl22Activity;
import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for appointment list
 */
public class AppointmentAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter instance shares one list, and each constructor call replaces it for
     * all of them.
     */
    private static ArrayList<AppointmentItem> items;

    private boolean pendingUpdate = false;
    /**
     * Position of the row toggled most recently, -1 until the first toggle. It is never reset, so
     * any later full rebind, such as toggleSelectionMode, replays the fade on that row.
     */
    private int expandedPosition = -1;
    /**
     * Boxed long ids of checked rows. The list is kept when selection mode is switched off, and
     * getSelectedIds returns this same list object.
     */
    ArrayList selectedIds  = new ArrayList();

    private boolean selectionMode = false;

    private Activity activity = null;
    private DatabaseHelper source = null;

    private String query = null;

    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    /**
     * The caller's list is stored by reference in the static field, so later changes to it show up
     * on the next bind.
     */
    public AppointmentAdapter(Activity activity, DatabaseHelper source, ArrayList items, String query) {
        this.activity = activity;
        this.source = source;
        AppointmentAdapter.items = items;
        this.query = query;

        // Fade-in runs for 300 ms from transparent to opaque, and its listener does nothing.
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) { }
        });

        // Fade-out runs for 120 ms; animateVisibility sets its listener on each call.
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(120);
    }

    /**
     * Colors come from theme attributes, and the icon comes from the item's iconRes. An iconRes of
     * 0, which loadItems gives for an unknown type, removes the icon background.
     */
    private void applyColors(ItemHolder holder, int position) {
        //item
        holder.itemLayout.setBackgroundColor(0x112233);

        ((TextView) holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_status))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextPrimaryColor));

        //subtitle
        ((TextView) holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_subtitle))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextColor));

        //title
        ((TextView) holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_title))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.aboutSettingsTextActiveColor));

        ((TextView) holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_details))
                .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.colorDetailText));

        ((ImageView)holder.itemLayout.findViewById(R.id.lay_contact_menu_icon)).
                setBackgroundResource(AppointmentAdapter.items.get(position).iconRes);
    }

    /**
     * Fading in assumes the caller has already made the view visible. Fading out sets the view to
     * GONE only when the animation ends.
     */
    public void animateVisibility(final LinearLayout view, boolean visible)
    {
        if(visible && fadeInAnimation != null) {
            view.startAnimation(fadeInAnimation);
            return;
        }

        if(fadeOutAnimation != null) {
            // There is one shared fadeOut object, so each call replaces its listener, and the GONE
            // at the end applies to the view from the latest call.
            fadeOutAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            view.startAnimation(fadeOutAnimation);
        }
    }

    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Each subview's visibility and text is set first because RecyclerView reuses holders, and a
     * reused row would otherwise keep the previous row's state.
     */
    public void bindItem(ItemHolder holder, final int position) {
        holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_status).setVisibility(View.VISIBLE);
        holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_subtitle).setVisibility(View.GONE);
        holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_title).setVisibility(View.VISIBLE);
        holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_details).setVisibility(View.GONE);
        holder.itemLayout.findViewById(R.id.lay_contact_menu_icon).setVisibility(View.VISIBLE);

        Calendar cal2 = Calendar.getInstance();

        cal2.setTimeInMillis(AppointmentAdapter.items.get(position).startTime);

        ((TextView)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_status)).
                setText(TimeFormat.formatDateTime(activity, cal2));

        ((TextView)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_subtitle)).setText("");

        ((TextView)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_title)).
                setText(AppointmentAdapter.items.get(position).title);

        applyColors(holder, position);

        // The link container, which holds the checkbox, shows only in selection mode.
        if(!selectionMode) {
            holder.itemLayout.findViewById(R.id.lay_appointment_listing_item_link).setVisibility(View.GONE);
        }
        else {
            holder.itemLayout.findViewById(R.id.lay_appointment_listing_item_link).setVisibility(View.VISIBLE);

            ((CheckBox)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_select)).
                    setOnCheckedChangeListener(null);

            // The old listener was removed just above. Without that, this setChecked could fire a
            // listener left from the row this holder showed before and change that row's
            // selection.
            if(selectedIds.contains(AppointmentAdapter.items.get(position).id))
                ((CheckBox)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_select)).setChecked(true);
            else
                ((CheckBox)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_select)).setChecked(false);

            ((CheckBox)holder.itemLayout.findViewById(R.id.lay_appointment_listing_row_select)).
                    setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // id is a long, so it boxes to Long and remove(Object) is chosen
                            // rather than remove(int index). Both contains and remove match ids by
                            // Long value.
                            if(isChecked)
                                selectedIds.add(items.get(position).id);
                            else
                                selectedIds.remove(items.get(position).id);
                        }
                    });
        }

        // toggles the details of this row
        holder.itemLayout.findViewById(2131297242).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on the shared item and records the position. The full rebind then
                // shows or hides the details and runs the fade for this row only.
                AppointmentAdapter.items.get(position).expanded =
                        !AppointmentAdapter.items.get(position).expanded;
                expandedPosition = position;

                notifyDataSetChanged();
            }
        });

        // Details are reloaded from the database on every bind of an expanded row. bkEffect 0
        // shows both time icons and emphasises neither time.
        if (AppointmentAdapter.items.get(position).expanded) {
            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item_actions1).setVisibility(View.VISIBLE);

            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item_actions1).setOnClickListener(
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts AddReservationActivity with this row's id as appointment_db_id and
                    // request code 8940, so the result returns through the activity's
                    // onActivityResult.
                    Intent intent = new Intent(activity, AddReservationActivity.class);
                    intent.putExtra("appointment_db_id", AppointmentAdapter.items.get(position).id);
                    activity.startActivityForResult(intent, 8940);
                    return;
                }
            });

            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item_actions).setVisibility(View.VISIBLE);
            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item_actions).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTimeInMillis(AppointmentAdapter.items.get(position).startTime);

                        Intent intent = new Intent(activity, CsAppMl22Activity.class);
                        // The start date is passed as y, m and d. Calendar.MONTH is zero-based, so
                        // a March appointment sends m = 2.
                        intent.putExtra("y", cal1.get(Calendar.YEAR));
                        intent.putExtra("m", cal1.get(Calendar.MONTH));
                        intent.putExtra("d", cal1.get(Calendar.DAY_OF_MONTH));
                        activity.startActivity(intent);
                    }
                });

            new AppointmentBinder().bindDetails(activity, source,
                    (LinearLayout) holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item),
                    AppointmentAdapter.items.get(position).id, query, 0);
            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item).setVisibility(View.VISIBLE);

            // Only the toggled row fades in; other expanded rows just appear.
            if(expandedPosition == position)
                animateVisibility((LinearLayout) holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item),
                        true);

        } else {
            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item_actions1).setVisibility(View.GONE);
            holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item_actions).setVisibility(View.GONE);

            // A collapsed row fades out only if it is the row just toggled; any other collapsed
            // row is hidden at once.
            if(expandedPosition == position)
                animateVisibility((LinearLayout) holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item),
                        false);
            else
                holder.itemLayout.findViewById(R.id.lay_appointment_details_listing_item).setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_appointment_listing_row, parent, false);
        return new ItemHolder(itemLayout);
    }

    /**
     * Flips the mode and rebinds all rows so each one shows or hides its checkbox; selectedIds is
     * left as it is.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(items == null)
            return 0;

        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ItemHolder.
        bindItem((ItemHolder) holder, position);
    }

    /**
     * Holds the inflated row; bindItem looks up its children with findViewById on every bind.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;

        public ItemHolder(LinearLayout l) {
            super(l);
            itemLayout = l;
        }
    }
}
