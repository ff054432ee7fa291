package com.renlatro.common.controls;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlatro.common.entities.ProgressViewParameter;

public class TransparentProgressDialog extends Dialog {

    Animator animator;

    /**
     * The inflated layout root must be a RelativeLayout and must contain getImageViewId(), or the
     * casts and setImageDrawable throw.
     */
    public TransparentProgressDialog(Context context, ProgressViewParameter progressViewParameter) {
        super(context, progressViewParameter.getStyleId());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(lp);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(progressViewParameter.getLayoutId(), null);
        ImageView imageView = (ImageView) layout.findViewById(progressViewParameter.getImageViewId());
        imageView.setImageDrawable(progressViewParameter.getCircularProgressDrawable());
        // This animator must be non-null, because show() starts it without a check.
        animator = progressViewParameter.getAnimator();
        setContentView(layout);
    }

    @Override
    public void show()
    {
        // Starts the animation only after the dialog window is visible.
        super.show();
        animator.start();
    }

    @Override
    public void dismiss()
    {
        animator.cancel();
        super.dismiss();
    }
}
