/*
 * A mutable bean that describes an offered update, read and written through getters and setters
 * with no check on any field.
 */
package com.lordarex.sdk.model.entity;

/**
 * A newer game version offered by the server.
 */
public class VersionInfo {
    /**
     * The version is kept as text, so nothing here compares it with the installed version.
     */
    private String versionCode;
    private String packageUrl;
    private String updateContent;
    /**
     * False until setForceUpdate(true) is called, because boolean fields start false.
     */
    private boolean forceUpdate;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
