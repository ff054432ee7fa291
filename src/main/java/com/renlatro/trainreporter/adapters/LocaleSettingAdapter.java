/*
 * Spinner adapter over LocaleSetting rows that inflates its own layouts and fills text1 with each
 * row's Text field, with one layout for the closed spinner and another for the open list.
 * getSelectedPosition lets the spinner start on the entry flagged IsSelected, and getCurrentItem
 * maps a chosen position back to its setting.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.entities.LocaleSetting;

import java.util.ArrayList;

/**
 * Spinner adapter of the languages; each row shows the language's own text.
 */
public class LocaleSettingAdapter extends ArrayAdapter<LocaleSetting> {

    private LayoutInflater inflater;
    private ArrayList<LocaleSetting> data;
    private int resource;
    /**
     * Kept here because getDropDownView is overridden and does not use the parent's drop-down
     * layout; it starts equal to the view layout.
     */
    private int dropDownResource;

    public LocaleSettingAdapter(Context context, int resource, ArrayList<LocaleSetting> data) {
        super(context, resource, data);
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.resource = resource;
        this.dropDownResource = resource;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        this.dropDownResource = resource;
    }

    /**
     * Position of the selected language, 0 when none is selected.
     */
    public int getSelectedPosition() {
        // The first entry with IsSelected wins, so flags false, true, true give 1.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).IsSelected) {
                return i;
            }
        }
        return 0;
    }

    public LocaleSetting getCurrentItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent, dropDownResource);
    }

    private View getRow(int position, View convertView, ViewGroup parent, int layout) {
        // Recycles the given view when there is one; any layout passed here needs a TextView with
        // id text1.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text1)).setText(data.get(position).Text);
        return convertView;
    }
}
