/*
 * Supplies suggestions through a Filter that asks the owning fragment for stations matching the
 * typed text and formats each match as one string. The Filter then swaps the result list into
 * items, which getCount, getItem and getView read instead of the ArrayAdapter's own list.
 * addSuggestions is the hook a subclass replaces to suggest other records through the same filter
 * and views.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.entities.MasterStation;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete of stations from the local master list, shown as "CODE - Name".
 */
public class MasterStationAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private int resource;
    protected BaseFragment fragment;
    /**
     * Replaced as a whole by publishResults, while the parent's list stays empty.
     */
    private List<String> items = new ArrayList<>();

    public MasterStationAdapter(Context context, int resource, BaseFragment fragment) {
        super(context, resource);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(items.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new Filter. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, so the fragment's lookups run off the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<String> suggestions = new ArrayList<>();
                // Null or empty text yields no suggestions without querying the fragment.
                if (constraint != null && constraint.length() > 0) {
                    addSuggestions(constraint.toString(), suggestions);
                }
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    protected void addSuggestions(String filter, List<String> suggestions) {
        for (MasterStation station : fragment.getStations(filter)) {
            // A station with code "ABC" and name "Sample" gives "ABC - Sample".
            suggestions.add(station.Code + " - " + station.Name);
        }
    }
}
