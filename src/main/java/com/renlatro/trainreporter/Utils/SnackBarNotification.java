/*
 * Wraps an Android Snackbar with configurable colours, typefaces, message, optional action and
 * duration. A Builder collects these settings, starting from defaults taken from ColorHelper and
 * FontUtils, and build() copies them into an instance. snackbar() must run before show(), because
 * show() only displays the Snackbar that snackbar() last created and styled.
 */
package com.renlatro.trainreporter.Utils;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.fonts.FontUtils;

public class SnackBarNotification {

    private int backgroundColor;
    private int textColor;
    private int actionTextColor;
    private Typeface textTypeface;
    private Typeface actionTypeface;
    private String text;
    private String actionText;
    private View.OnClickListener onClickListener;
    private int length;
    private View view;
    /**
     * Null until snackbar() runs, and replaced by a new Snackbar on every call to it.
     */
    private Snackbar snackbar;

    /**
     * Only Builder.build() can reach this constructor, so every instance starts from the Builder's
     * values and defaults.
     */
    private SnackBarNotification(Builder builder) {
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        actionTextColor = builder.actionTextColor;
        textTypeface = builder.textTypeface;
        actionTypeface = builder.actionTypeface;
        text = builder.text;
        actionText = builder.actionText;
        onClickListener = builder.onClickListener;
        length = builder.length;
        view = builder.view;
    }

    /**
     * Creates a new Snackbar on the given view and styles its internal TextViews directly. The
     * action button is set up only when actionText is non-empty.
     */
    public Snackbar snackbar() {

        snackbar = Snackbar.make(view, text, length);

        if(!TextUtils.isEmpty(actionText)) {
            snackbar.setAction(actionText, onClickListener);
            View snackView = snackbar.getView();
            // The action's TextView is looked up by the design library's id so its colour and
            // typeface can be set on the view itself.
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_action);
            textView.setTextColor(actionTextColor);
            textView.setTypeface(actionTypeface);
        }
        snackbar.setActionTextColor(textColor);

        View snackView = snackbar.getView();
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        // With no action button, the message is centred. When an action is present, the message
        // keeps its default alignment.
        if(TextUtils.isEmpty(actionText)) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        }
        textView.setTextColor(textColor);
        textView.setTypeface(textTypeface);
        snackbar.getView().setBackgroundColor(backgroundColor);
        return snackbar;
    }

    /**
     * Does nothing if snackbar() has not been called yet.
     */
    public void show() {
        if(snackbar != null) {
            snackbar.show();
        }
    }

    /** Builder */
    public static final class Builder {
        /**
         * Defaults are read from the ColorHelper singleton and FontUtils each time a Builder is
         * created.
         */
        private int backgroundColor = ColorHelper.getInstance().getPrimary();
        private int textColor = ColorHelper.getInstance().getWhite();
        private int actionTextColor = ColorHelper.getInstance().getWhite();
        private Typeface textTypeface = FontUtils.selectTypeface("", Typeface.NORMAL);
        private Typeface actionTypeface = FontUtils.selectTypeface("", Typeface.BOLD);
        /**
         * text and view have no defaults. Snackbar.make in snackbar() needs the view, so it must
         * be set before use.
         */
        private String text;
        /**
         * The empty default hides the action button, because snackbar() skips the action when this
         * is empty.
         */
        private String actionText = "";
        private View.OnClickListener onClickListener = null;
        private int length = Snackbar.LENGTH_SHORT;
        private View view;

        public Builder() {
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder actionTextColor(int actionTextColor) {
            this.actionTextColor = actionTextColor;
            return this;
        }

        public Builder textTypeface(Typeface textTypeface) {
            this.textTypeface = textTypeface;
            return this;
        }

        public Builder actionTypeface(Typeface actionTypeface) {
            this.actionTypeface = actionTypeface;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder actionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder onClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Builder view(View view) {
            this.view = view;
            return this;
        }

        public SnackBarNotification build() {
            return new SnackBarNotification(this);
        }
    }
}
