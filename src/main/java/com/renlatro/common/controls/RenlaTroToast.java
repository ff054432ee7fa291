package com.renlatro.common.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class RenlaTroToast extends Toast {
    public RenlaTroToast(Context context, String message, int duration, int layoutResourceId, int textViewId) {
        this(context, message, duration, layoutResourceId, textViewId, null);
    }

    public RenlaTroToast(Context context, String message, int duration, int layoutResourceId, int textViewId, Typeface typeface) {
        super(context);
        this.setDuration(duration);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout_* attributes in the XML are not applied.
        View v = inflater.inflate(layoutResourceId, null);
        this.setView(v);
        // textViewId must exist in the inflated layout, or setText throws NullPointerException.
        TextView txtMessage = (TextView) v.findViewById(textViewId);
        txtMessage.setText(message);
        // A null typeface keeps the font set in the layout.
        if (typeface!=null)
            txtMessage.setTypeface(typeface);
    }
}
