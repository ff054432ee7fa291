package com.renlatro.common.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MaterialTransparentProgressDialog extends Dialog {

    private  CircularProgressDrawable mDrawable;

    /**
     * Dialog showing only a spinning circular drawable in the given color, centered on a
     * transparent, undimmed window.
     */
    public MaterialTransparentProgressDialog(Context context, int color, int themeId) {
        super(context, themeId);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(lp);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        mDrawable= new CircularProgressDrawable(color, 7.0f);

        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageDrawable(mDrawable);
        // 100 by 100 raw pixels, not dp, so the spinner looks smaller on denser screens.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(params);
        iv.requestLayout();
        rl.addView(iv);

        // Cleared before setContentView so the content behind stays fully visible while this
        // dialog is up.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(rl, contentParams);
    }

    @Override
    public void show() {
        // The drawable is started only after the window is shown.
        super.show();
        mDrawable.start();
    }
}
