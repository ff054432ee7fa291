package com.renlatro.common.controls;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar with an optional action button inside the given layout. It fades in, hides itself
 * after the hide time, and reports a tap on the button to the listener with the data it was shown
 * with.
 */
public class UserActionBarController {
    private final LinearLayout barView;
    private final TextView messageView;
    private final TextView buttonView;
    private final ActionListener listener;
    private final int animationDuration;
    private int hideTime;
    private Parcelable data;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideMessageBar(false);
        }
    };

    /**
     * animationDuration is the fade time in milliseconds; 0 or less keeps the view animator's
     * default.
     */
    public UserActionBarController(LinearLayout barView, ActionListener listener, int messageViewId, int buttonViewId, int animationDuration) {
        this.barView = barView;
        this.listener = listener;
        this.animationDuration = animationDuration;
        this.messageView = (TextView) barView.findViewById(messageViewId);
        this.buttonView = (TextView) barView.findViewById(buttonViewId);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMessageBar(true);
                if (UserActionBarController.this.listener != null)
                    UserActionBarController.this.listener.onAction(data);
            }
        });
    }

    /**
     * Milliseconds the bar stays up; 0 keeps it until hidden.
     */
    public void setHideTime(int hideTime) {
        this.hideTime = hideTime;
    }

    /**
     * immediate shows the bar at once instead of fading it in. An empty button text hides the
     * button.
     */
    public void showMessageBar(boolean immediate, String message, Parcelable data, String buttonText) {
        this.data = data;
        messageView.setText(message);
        buttonView.setText(buttonText);
        buttonView.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);

        barView.removeCallbacks(hideRunnable);
        barView.animate().cancel();
        barView.setVisibility(View.VISIBLE);
        if (immediate) {
            barView.setAlpha(1f);
        } else {
            barView.setAlpha(0f);
            duration(barView.animate().alpha(1f)).setListener(null);
        }
        if (hideTime > 0) barView.postDelayed(hideRunnable, hideTime);
    }

    /**
     * immediate hides the bar at once instead of fading it out.
     */
    public void hideMessageBar(boolean immediate) {
        barView.removeCallbacks(hideRunnable);
        barView.animate().cancel();
        if (immediate) {
            barView.setVisibility(View.GONE);
            return;
        }
        duration(barView.animate().alpha(0f)).withEndAction(new Runnable() {
            @Override
            public void run() {
                barView.setVisibility(View.GONE);
            }
        });
    }

    private android.view.ViewPropertyAnimator duration(android.view.ViewPropertyAnimator animator) {
        return animationDuration > 0 ? animator.setDuration(animationDuration) : animator;
    }

    public interface ActionListener {
        void onAction(Parcelable data);
    }
}
