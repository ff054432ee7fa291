package com.renlatro.trainreporter.Utils;

import android.support.v4.content.ContextCompat;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseApplication;

/**
 * The app's palette, read from the colour resources.
 */
public class ColorHelper {

    private static ColorHelper instance;

    public static synchronized ColorHelper getInstance() {
        if (instance == null) {
            instance = new ColorHelper();
        }
        return instance;
    }

    private int get(int colorRes) {
        return ContextCompat.getColor(BaseApplication.getInstance(), colorRes);
    }

    public int getPrimary() {
        return get(R.color.primary);
    }

    public int getPrimaryDark() {
        return get(R.color.primary_dark);
    }

    public int getPrimaryLight() {
        return get(R.color.primary_light);
    }

    public int getAccent() {
        return get(R.color.accent);
    }

    public int getRed() {
        return get(R.color.red);
    }

    public int getGreen() {
        return get(R.color.green);
    }

    public int getWhite() {
        return get(R.color.white);
    }

    public int getText() {
        return get(R.color.text);
    }
}
