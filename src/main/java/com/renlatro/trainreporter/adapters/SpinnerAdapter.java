/*
 * Spinner adapter over a list of strings that builds both the closed selection and the drop-down
 * rows from one row layout. Odd rows are striped with the light primary color, which is read once
 * at construction. getView reuses that row builder, then adds an expand arrow on the right and
 * forces a white background.
 */
package com.renlatro.trainreporter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.Utils.ColorHelper;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ArrayList<String> data;
    private int color;

    public SpinnerAdapter(Context context, int resource, ArrayList<String> data) {
        super(context, resource, data);
        this.inflater = LayoutInflater.from(context);
        // The same list goes to the superclass and is kept here, and getCustomView reads labels
        // from this field.
        this.data= data;
        this.color = ColorHelper.getInstance().getPrimaryLight();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getCustomView(position, convertView, parent);
        TextView t = (TextView) convertView.findViewById(R.id.text1);
        // A zero means no drawable, so only the right-hand slot gets the arrow.
        t.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_action_expand, 0);
        // This overrides the stripe that getCustomView may apply, so the closed selection stays
        // white even at an odd position such as 1.
        convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The holder stored as the view's tag lets a reused view skip findViewById.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.r_spinner,parent,false);

            holder = new ViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.text1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // A recycled view may still carry the stripe color, so white is set before the odd-row
        // check.
        convertView.setBackgroundColor(Color.WHITE);

        // odd rows get the light primary color
        if (position % 2 ==1) {
            convertView.setBackgroundColor(color);
        }

        holder.label.setText(data.get(position));

        return convertView;
    }

    static class ViewHolder {

        TextView label;

    }
}
