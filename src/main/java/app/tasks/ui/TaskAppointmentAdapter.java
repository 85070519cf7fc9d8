/*
 * Binds a list of TaskItem rows to a RecyclerView, showing each due time, text and reminder icon,
 * and reports taps through a Handler.Callback. The adapter reads the list it was given, so the
 * caller must notify it after changing that list. describeRecord is a separate static helper that
 * builds a reservation's one-line description from its item and customer names.
 */
package app.tasks.ui;

import app.data.BookmarksBackup;
import app.data.DatabaseHelper;
import app.data.TimeFormat;
import app.data.TimeRangePopup;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of the task list: due date and time, text and the reminder icon. A tap sends the task id
 * (msg.obj, a Long) to the callback.
 */
public class TaskAppointmentAdapter extends RecyclerView.Adapter<TaskAppointmentAdapter.TaskHolder> {

    private final Activity activity;
    private final ArrayList<TaskItem> items;
    private final Handler.Callback clickCallback;

    public TaskAppointmentAdapter(Activity activity, ArrayList<TaskItem> items, Handler.Callback clickCallback) {
        this.activity = activity;
        this.items = items;
        this.clickCallback = clickCallback;
    }

    /**
     * Describes a reservation a task belongs to: the item name, its details and the customers'
     * names (customers is the reservation's comma-separated id list).
     */
    public static String describeRecord(Activity activity, DatabaseHelper dbHelper, String itemName, String itemsDetails, String customers) {
        // A part is preceded by a single space only when text already comes before it. Example:
        // item "Room", details " A1 " and customers resolving to "Ann" give "Room A1 ( Ann )".
        String ret = (itemName == null) ? "" : itemName;
        if (itemsDetails != null && itemsDetails.trim().length() > 0) {
            ret += (ret.length() > 0 ? " " : "") + itemsDetails.trim();
        }
        // An empty name string leaves out the brackets entirely.
        String names = BookmarksBackup.getBookmarkTitle(activity, dbHelper, customers);
        if (names.length() > 0) {
            ret += (ret.length() > 0 ? " " : "") + "( " + names + " )";
        }
        return ret;
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView whenView;
        final TextView textView;
        final ImageView reminderView;

        TaskHolder(View itemView) {
            super(itemView);
            whenView = itemView.findViewById(R.id.task_item_when);
            textView = itemView.findViewById(R.id.task_item_text);
            reminderView = itemView.findViewById(R.id.task_item_reminder);
        }
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(activity).inflate(R.layout.task_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskHolder holder, int position) {
        final TaskItem item = items.get(position);
        // A fresh Calendar for each bind, in the default time zone, turns the millisecond due time
        // into the form TimeFormat formats.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.getDueTime());
        holder.whenView.setText(TimeFormat.formatDateTime(activity, cal));
        holder.textView.setText(item.getText());
        // Done tasks are drawn at half opacity instead of being hidden.
        holder.textView.setAlpha(item.isDone() ? 0.5f : 1f);
        holder.reminderView.setImageResource(TimeRangePopup.rangeIconRes(activity, item.getReminderType()));
        // Holders are recycled, so the listener is replaced on every bind. The captured final item
        // makes the click report this row's task.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // The long id is autoboxed to Long, the type callers read from msg.obj; what and
                // arg1 stay unset.
                msg.obj = item.getId();
                clickCallback.handleMessage(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
