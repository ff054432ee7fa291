package com.renlatro.trainreporter.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.renlatro.trainreporter.R;

/**
 * Material icon font glyphs as drawables (white at action-bar size unless told otherwise).
 */
public class FontIconHelper {

    static {
        Iconify.with(new MaterialModule());
    }

    public static Drawable getFontDrawable(Context context, MaterialIcons icon) {
        return getFontDrawable(context, icon, R.color.white);
    }

    public static Drawable getFontDrawable(Context context, MaterialIcons icon, int colorRes) {
        return new IconDrawable(context, icon).colorRes(colorRes).actionBarSize();
    }

    public static Drawable getFontDrawable(Context context, MaterialIcons icon, int sizeDp, int colorRes) {
        return new IconDrawable(context, icon).colorRes(colorRes).sizeDp(sizeDp);
    }
}
