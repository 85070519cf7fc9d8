/*
 * Backs a dropdown list with a text filter. The full item list is kept in allItems, while getItem,
 * getCount and getView read filteredItems. Typing runs performFiltering on a copy of allItems,
 * then publishResults swaps in the matches, and the overridden notifyDataSetChanged brings count
 * in line with them. When a chosen result is turned back into text, the key of the matching name
 * in idNameMap is passed to setTimestamp.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterableListAdapter extends ArrayAdapter  implements Filterable
{

    private ArrayList<String> allItems;
    private ArrayList<String> filteredItems;
    TaggedMap idNameMap;
    /**
     * Row count reported to the list. It starts at 0, so no rows show until notifyDataSetChanged
     * runs, even though the constructor fills both lists.
     */
    private int count = 0;


    public FilterableListAdapter(Context context,  int textViewResourceId, String[] objects, TaggedMap itemNamemap) {
        // Always inflates R.layout.spinner_item; the textViewResourceId argument is not used.
        super(context,R.layout.spinner_item,objects);
        idNameMap = itemNamemap;
        filteredItems = new ArrayList<String>();
        allItems = new ArrayList<String>();
        for (int i = 0; i < objects.length; i++) {
            filteredItems.add(objects[i]);
            allItems.add(objects[i]);
        }
        }

    @Override
    public String getItem(int position)
    {
        // An out-of-range position, such as position 3 on a two-item result, yields an empty
        // string instead of throwing.
        if ((!filteredItems.isEmpty()) && (position < filteredItems.size()))
            return filteredItems.get(position);
        return "";
    }

    public int getCount() {
        return count;
    }

    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            public String convertResultToString(Object resultValue) {
                // Only the first entry whose value matches after trimming is stamped. Keys must be
                // Long or the cast throws, and values must be String.
                for (Object key : idNameMap.keySet()) {
                    if (((String) idNameMap.get(key)).trim().equals(resultValue.toString().trim()) ) {
                        idNameMap.setTimestamp((Long) key);
                        break;
                    }
                }
                return (String) resultValue;
            }

            @Override
            protected FilterResults performFiltering(CharSequence chars) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // current filteredItems.
                if (chars != null) {
                    // Matching runs on a copy of allItems; filteredItems, which getItem reads,
                    // is replaced in publishResults on the UI thread.
                    ArrayList<String> allItemsClone = (ArrayList<String>) ((ArrayList<String>)allItems).clone();
                    ArrayList<String> returnItems = new ArrayList<>();
                    String pattern = chars.toString().toLowerCase();
                    pattern = (!pattern.isEmpty())?  ".*" + pattern.toLowerCase() + ".*" : ".*"; pattern = pattern.toLowerCase();

                    for (int i = 0; i < allItemsClone.size(); i++)
                    {
                        // This is a case-insensitive substring match: typing "a" keeps both
                        // "Alpha" and "beta", and an empty string matches every item.
                        if (allItemsClone.get(i).toLowerCase().contains(chars.toString().toLowerCase())) {
                            returnItems.add( allItemsClone.get(i));
                        }
                    }
                    results.values = returnItems;
                    results.count = returnItems.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence chars, FilterResults results)
            {
                if (results != null && results.values != null)
                    filteredItems = (ArrayList<String>) results.values;
                if((results != null && results.count > 0))
                    notifyDataSetChanged();
                else {
                    // An empty match calls notifyDataSetChanged so the count drops to 0, then invalidates.
                    if (filteredItems.isEmpty())
                        notifyDataSetChanged();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String filterItem = getItem(position);
        // A recycled row is reused when given. The text view lookup is null-checked, so a layout
        // without textView2 shows a blank row.
        if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);
        //binding and setting the data on view.
        TextView displayName = ((TextView) convertView.findViewById(R.id.textView2));
        if (null != displayName ) displayName.setText(filterItem);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Keeps getCount in step with filteredItems before the list redraws, so every caller of
        // notifyDataSetChanged updates the visible count.
        this.count = filteredItems.size();
        super.notifyDataSetChanged();
    }

}
