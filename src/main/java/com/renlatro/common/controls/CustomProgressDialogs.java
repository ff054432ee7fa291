package com.renlatro.common.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.renlatro.common.entities.ProgressViewParameter;

public class CustomProgressDialogs {

    /**
     * progressViewParameter must not be null; it is read both here and by the dialog constructor.
     */
    public static TransparentProgressDialog getTransparentProgressDialog(Context context, ProgressViewParameter progressViewParameter) {

        TransparentProgressDialog transparentProgressDialog = new TransparentProgressDialog(context, progressViewParameter);
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
        if (progressViewParameter.isDisableBlackBackground())
            transparentProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return transparentProgressDialog;
    }

    public static ProgressDialog getProgressDialog(Context context, String message, String title, int drawableResourceId) {
        return getProgressDialog(context, message, title, drawableResourceId, false);
    }

    public static ProgressDialog getProgressDialog(Context context, String message, String title, int drawableResourceId, boolean disableBlackBackground) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // Not cancelable, so back presses and outside touches do not close it; callers must
        // dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // -1 means keep the platform's default indeterminate spinner.
        if (drawableResourceId != -1)
            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(drawableResourceId));

        if (disableBlackBackground)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return progressDialog;
    }

    public static ProgressDialog getProgressDialog(Context context, final int layoutResourceId) {
        // The layout is set once the dialog builds its own content, which replaces anything set
        // before show.
        ProgressDialog progressDialog = new ProgressDialog(context) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(layoutResourceId);
            }
        };
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public static ProgressDialog getDefaultProgressDialog(Context context, String layoutResourceFileName, boolean disableBlackBackground) {

        // The layout is looked up by name in the app package. getIdentifier returns 0 when no such
        // layout exists.
        int layoutResourceId = context.getResources().getIdentifier(layoutResourceFileName, "layout", context.getPackageName());
        ProgressDialog progressDialog = getProgressDialog(context, layoutResourceId);
        if (disableBlackBackground)
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return progressDialog;
    }

    public static void hideOrShowDefaultProgressDialog(Context context, ProgressDialog progressDialog, boolean show) {


        if (show) {
            progressDialog.show();
        } else {
            // hide() keeps the dialog attached, so the same instance can be shown again.
            progressDialog.hide();
        }

    }
}
