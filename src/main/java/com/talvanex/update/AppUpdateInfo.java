/*
 * Plain data holder for an update response: vercode, forceUpp, apk_url and description, all
 * strings. UpdateVersionController compares vercode, shows description and downloads apk_url.
 */
package com.talvanex.update;

/**
 * 版本更新信息
 */
public class AppUpdateInfo {
    /**
     * Parsed as a double and compared with versionCode, so it must hold a number.
     */
    private String vercode;
    private String forceUpp;
    private String apk_url;
    private String description;

    public String getVercode() {
        return vercode;
    }

    public void setVercode(String vercode) {
        this.vercode = vercode;
    }

    public String getForceUpp() {
        return forceUpp;
    }

    public void setForceUpp(String forceUpp) {
        this.forceUpp = forceUpp;
    }

    public String getApk_url() {
        return apk_url;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
