/*
 * Describes one app language with its fonts, text, download state and versions, and finds its
 * cached data on storage.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.trainreporter.Utils.Helpers;

import java.io.File;

public class LocaleSetting {
    public int Id;
    public String Language;
    public static final String DEFAULT_LANGUAGE = "en";
    public static final int DEFAULT_ID = 1;

    public String NormalFont;
    public String BoldFont;
    public String RetryUrl;

    public boolean isDefault() {
        // && binds tighter than ||, so Id 1 is default with any language, and for example Id 3
        // with Language "en" is default too.
        return Id == DEFAULT_ID || Language != null && Language.equals(DEFAULT_LANGUAGE);
    }

    public boolean IsSelected;
    public boolean IsDownloaded;
    public int DownloadedVersion;
    public String Text;
    public int Version;

    public static File getLocaleDataPath(LocaleSetting localeSetting) {
        // Resolves to the base path plus trainReporterCache/locales/Language, and a null Language
        // gives a segment named null.
        return new File(Helpers.getBaseStoragePath(), "trainReporterCache" + File.separator + "locales" + File.separator + localeSetting.Language);
    }
}
