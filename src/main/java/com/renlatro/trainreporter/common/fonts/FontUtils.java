package com.renlatro.trainreporter.common.fonts;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.database.KeyValueDbHelper;
import com.renlatro.trainreporter.entities.LocaleSetting;

public class FontUtils {

    /**
     * The downloaded text for key in the current locale, or the string resource.
     */
    public static String getLocaleString(int resId, String key) {
        return KeyValueDbHelper.getInstance().get(resId, key);
    }

    /**
     * An empty font name takes the current locale's font for the style (1 = bold). Without a
     * downloaded font the system default is used.
     */
    public static Typeface selectTypeface(String fontName, int style) {
        LocaleSetting locale = BaseApplication.getInstance().getCurrentLocale();
        if (TextUtils.isEmpty(fontName) && locale != null && !locale.isDefault()) {
            fontName = style == Typeface.BOLD ? locale.BoldFont : locale.NormalFont;
        }
        Typeface typeface = TypefaceCache.get(locale, fontName);
        if (typeface != null) {
            return typeface;
        }
        return style == Typeface.BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }
}
