/*
 * Keeps Typefaces keyed by the font file's absolute path, under the class lock.
 * FontUtils.selectTypeface reads it and falls back to system fonts when it gets null.
 */
package com.renlatro.trainreporter.common.fonts;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.renlatro.trainreporter.entities.LocaleSetting;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from a locale's downloaded font files, each file read once.
 */
public class TypefaceCache {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface normal() {
        return FontUtils.selectTypeface("", Typeface.NORMAL);
    }

    static synchronized Typeface get(LocaleSetting locale, String fontName) {
        if (locale == null || TextUtils.isEmpty(fontName)) {
            return null;
        }
        File file = new File(LocaleSetting.getLocaleDataPath(locale), fontName);
        String key = file.getAbsolutePath();
        // A missing file is not recorded, so it is looked for again on the next call. A file that
        // fails to load is stored as null and is not retried.
        if (!cache.containsKey(key) && file.exists()) {
            try {
                cache.put(key, Typeface.createFromFile(file));
            } catch (Exception e) {
                cache.put(key, null);
            }
        }
        return cache.get(key);
    }
}
