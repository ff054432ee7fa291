/*
 * Reuses the station adapter's filter, list and row views and changes only where suggestions come
 * from: the fragment's train lookup, formatted as number and name.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;

import com.renlatro.trainreporter.common.BaseFragment;
import com.renlatro.trainreporter.entities.MasterTrain;

import java.util.List;

/**
 * Autocomplete of trains from the local master list, shown as "NUMBER - Name".
 */
public class MasterTrainAdapter extends MasterStationAdapter {

    public MasterTrainAdapter(Context context, int resource, BaseFragment fragment) {
        super(context, resource, fragment);
    }

    @Override
    protected void addSuggestions(String filter, List<String> suggestions) {
        // A train with number "12345" and name "Sample" gives "12345 - Sample".
        for (MasterTrain train : fragment.getTrains(filter)) {
            suggestions.add(train.Number + " - " + train.Name);
        }
    }
}
