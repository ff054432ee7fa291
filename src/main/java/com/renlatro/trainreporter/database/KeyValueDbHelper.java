package com.renlatro.trainreporter.database;

import android.text.TextUtils;

import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.entities.LocaleData;
import com.renlatro.trainreporter.entities.LocaleSetting;
import com.renlatro.trainreporter.entities.ResourceKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloaded locale texts, kept in the Locale_Keys table and read into memory one language at a
 * time. A key without a downloaded text falls back to the string resource.
 */
public class KeyValueDbHelper {
    private static KeyValueDbHelper instance;
    private final Map<String, String> texts = new HashMap<>();
    private String loadedLanguage;

    public static synchronized KeyValueDbHelper getInstance() {
        if (instance == null) {
            instance = new KeyValueDbHelper();
        }
        return instance;
    }

    /**
     * Replaces the stored texts of the language with those of data.
     */
    public synchronized void persistLocale(String language, LocaleData data) {
        DataBaseHelper helper = BaseApplication.getInstance().getDataBaseHelper();
        helper.deleteLocaleKeys(language);
        if (data.keys != null) {
            helper.bulkInsertLocaleKeys(data.keys, language);
        }
        loadedLanguage = null;
    }

    public String get(int resId, String key) {
        LocaleSetting locale = BaseApplication.getInstance().getCurrentLocale();
        if (locale != null && !locale.isDefault() && key != null) {
            String text = getText(locale.Language, key);
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return BaseApplication.getInstance().getString(resId);
    }

    private synchronized String getText(String language, String key) {
        if (!language.equals(loadedLanguage)) {
            texts.clear();
            for (ResourceKey resourceKey : BaseApplication.getInstance().getDataBaseHelper().getAllResourceKeys(language)) {
                texts.put(resourceKey.name, resourceKey.text);
            }
            loadedLanguage = language;
        }
        return texts.get(key);
    }
}
