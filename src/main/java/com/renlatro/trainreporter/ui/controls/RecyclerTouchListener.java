/*
 * Passes each touch the RecyclerView shows it to a GestureDetector. On a recognised tap or long
 * press, it reports the row under the finger with that row's adapter position. It never
 * intercepts, so the list keeps scrolling normally.
 */
package com.renlatro.trainreporter.ui.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renlatro.common.interfaces.IClickHandler;

/**
 * Turns taps and long presses on a RecyclerView's rows into IClickHandler calls with the adapter
 * position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private IClickHandler clickHandler;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final IClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for a tap's up
                // event, which is how onInterceptTouchEvent detects a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is found from the press coordinates; a press between rows finds none,
                // and nothing is reported.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickHandler != null) {
                    clickHandler.onItemLongClicked(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickHandler != null && gestureDetector.onTouchEvent(e)) {
            clickHandler.onItemClicked(child, recyclerView.getChildAdapterPosition(child));
        }
        // Always false, so the events still reach the rows and the list's own scrolling.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
