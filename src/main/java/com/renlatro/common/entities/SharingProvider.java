package com.renlatro.common.entities;

/**
 * One share target: the app's package, a web share URL used when that app is missing, and the
 * view id of its button in the share dialog.
 */
public class SharingProvider {
    private String packageId;
    private String shareURL;
    private int layoutId;
    private boolean isPackageFoundOnDevice;

    public SharingProvider(String packageId, String shareURL, int layoutId) {
        this.packageId = packageId;
        this.shareURL = shareURL;
        this.layoutId = layoutId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getShareURL() {
        return shareURL;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public boolean isPackageFoundOnDevice() {
        return isPackageFoundOnDevice;
    }

    public void setIsPackageFoundOnDevice(boolean isPackageFoundOnDevice) {
        this.isPackageFoundOnDevice = isPackageFoundOnDevice;
    }
}
