/*
 * Carries two flags fixed at construction: whether a download was involved and whether an error
 * occurred.
 */
package com.renlatro.trainreporter.events;

public class LocaleChangeEvent {
    private boolean isDownload;
    private boolean errorOccurred;

    public LocaleChangeEvent(boolean isDownload, boolean errorOccurred) {
        this.isDownload = isDownload;
        this.errorOccurred = errorOccurred;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    public boolean isDownload() {
        return isDownload;
    }
}
