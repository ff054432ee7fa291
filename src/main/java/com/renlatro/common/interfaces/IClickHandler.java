package com.renlatro.common.interfaces;

import android.view.View;

/**
 * Taps on a list item (by adapter position) and on a button inside it.
 */
public interface IClickHandler {
    void onItemClicked(View view, int position);

    void onItemLongClicked(View view, int position);

    void onButtonAction(View view, int position);
}
