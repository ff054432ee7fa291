package com.renlatro.common.common;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.renlatro.common.controls.RenlaTroToast;
import com.renlatro.common.entities.ProgressViewParameter;
import com.renlatro.common.helpers.Common;
import com.renlatro.common.helpers.CryptLib;
import com.renlatro.common.interfaces.ILogger;

/**
 * Base activity that holds shared settings for subclasses. Nothing here fills them, so getters
 * return null or 0 until the matching setter is called.
 */
public class BaseCommonActivity extends AppCompatActivity {
    private RenlaTroToast renlaTroToast = null;
    private Toast toast = null;

    ProgressViewParameter progressViewParameter;

    Typeface customTypeface;
    private String logCategory;
    private boolean isDebug;

    ILogger logger;
    private DefaultRetryPolicy defaultRetryPolicy;
    private CryptLib cryptLib;

    int progressViewColor;

    public int getProgressViewColor() {
        return progressViewColor;
    }

    public void setProgressViewColor(int color){progressViewColor =color;}


    int progressDialogThemeId;

    public int getProgressDialogThemeId(){
        return progressDialogThemeId;
    }

    public void setProgressDialogThemeId(int themeId){
        progressDialogThemeId =themeId;
    }


    public String getLogCategory() {
        return logCategory;
    }

    public void setLogCategory(String logCategory) {
        this.logCategory = logCategory;
    }


    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public Typeface getCustomTypeFace() {
        return customTypeface;
    }

    public void setCustomTypeFace(Typeface customTypeFace) {
        this.customTypeface = customTypeFace;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public DefaultRetryPolicy getDefaultRetryPolicy() {
        return defaultRetryPolicy;
    }

    public void setDefaultRetryPolicy(DefaultRetryPolicy defaultRetryPolicy) {
        this.defaultRetryPolicy = defaultRetryPolicy;
    }

    public CryptLib getCryptLib(){return cryptLib;}

    public void setCryptLib(CryptLib cryptLib){
        this.cryptLib=cryptLib;
    }

    public void showToast(String message) {
        showToast(message, true);
    }

    /**
     * Cancels any earlier toast first, so rapid calls replace the message instead of queueing
     * behind it.
     */
    private void showToast(String message, boolean lengthShort) {
        killToast();
        toast = Common.showToast(this, toast, message, lengthShort);
        // Assumes the toast view is a LinearLayout whose first child is the message TextView. Any
        // other layout throws ClassCastException here.
        TextView view = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
        if (getCustomTypeFace() != null)
            view.setTypeface(getCustomTypeFace());

        // setTextSize(float) takes scaled pixels, so 25 means 25sp on tablets only. Phones keep
        // the layout's own size.
        if (Common.isTablet(this))
            view.setTextSize(25.0F);
        toast.show();
    }

    public ProgressViewParameter getProgressViewParameter() {
        return progressViewParameter;
    }

    public void setProgressViewParameter(ProgressViewParameter progressViewParameter) {
        this.progressViewParameter = progressViewParameter;
    }

    private void showCustomToast(String message, int layoutResourceId, int textId) {
        showCustomToast(message, true, layoutResourceId, textId);
    }

    /**
     * Cancels the previous custom toast before building a new one from the given layout and text
     * view ids.
     */
    private void showCustomToast(String message, boolean lengthShort, int layoutResourceId, int textId) {
        killCustomToast();
        renlaTroToast = new RenlaTroToast(this,
                message,
                lengthShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG,
                layoutResourceId,
                textId,
                getCustomTypeFace());
        renlaTroToast.show();
    }

    /**
     * SCREENLAYOUT_SIZE_XLARGE and undefined sizes fall through to the last message.
     */
    public void showScreenSize() {
        int screenSize = Common.getScreenSize(this);
        if (screenSize== Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Toast.makeText(this, "Large screen", Toast.LENGTH_SHORT).show();
        } else if (screenSize== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            Toast.makeText(this, "Normal sized screen", Toast.LENGTH_SHORT).show();
        } else if (screenSize== Configuration.SCREENLAYOUT_SIZE_SMALL) {
            Toast.makeText(this, "Small sized screen", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Screen size is neither large, normal or small", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isWebPSupported()
    {
        return Common.isWebPSupported();
    }

    /**
     * Only exact bucket values match, from 120 for LOW to 640 for XXXHIGH. A device reporting 420
     * or 560 dpi lands in the else branch.
     */
    public void showScreenDensity() {
        int density=Common.getScreenDensity(this);

        if (density==DisplayMetrics.DENSITY_HIGH) {
            Toast.makeText(this, "DENSITY_HIGH... Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        } else if (density==DisplayMetrics.DENSITY_MEDIUM) {
            Toast.makeText(this, "DENSITY_MEDIUM... Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        } else if (density==DisplayMetrics.DENSITY_LOW) {
            Toast.makeText(this, "DENSITY_LOW... Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        }else if (density==DisplayMetrics.DENSITY_XHIGH) {
            Toast.makeText(this, "DENSITY_XHIGH... Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        }else if (density==DisplayMetrics.DENSITY_XXHIGH) {
            Toast.makeText(this, "DENSITY_XXHIGH... Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        }else if (density==DisplayMetrics.DENSITY_XXXHIGH) {
            Toast.makeText(this, "DENSITY_XXXHIGH... Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(density),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Nulls the field after cancelling, so a second call does nothing.
     */
    private void killCustomToast() {
        if (renlaTroToast != null)
            renlaTroToast.cancel();

        renlaTroToast = null;
    }

    /**
     * Cleared here; showToast assigns the replacement toast right after.
     */
    private void killToast() {
        Common.killToast(toast);
        toast = null;
    }
}
