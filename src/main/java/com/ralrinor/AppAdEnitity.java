/*
 * Serializable row model for the app-wall list. The constructor's nine arguments fix the ad's
 * display and package data. status and progress are the only fields with setters, and both stay 0
 * until set. userNum has no getter and appears only in toString.
 */
package com.ralrinor;

import java.io.Serializable;

/**
 * 应用墙列表的一行：广告的展示字段，加上下载状态（见 ApkDownloadStatus）和进度百分比。
 */
public class AppAdEnitity implements Serializable {
    private String imageIcon;
    private String appname;
    private String appdetail;
    private String download_url;
    private String packageName;
    private int vcode;
    private String vname;
    private String userNum;
    private String appsize;
    /**
     * A plain int that this class never checks against a set of values.
     */
    private int status;
    /**
     * Stored as given, with no clamping to 0..100.
     */
    private int progress;

    public AppAdEnitity(String imageIcon, String appname, String appdetail, String download_url,
            String packageName, int vcode, String vname, String userNum, String appsize) {
        this.imageIcon = imageIcon;
        this.appname = appname;
        this.appdetail = appdetail;
        this.download_url = download_url;
        this.packageName = packageName;
        this.vcode = vcode;
        this.vname = vname;
        this.userNum = userNum;
        this.appsize = appsize;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppdetail() {
        return appdetail;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVcode() {
        return vcode;
    }

    public String getVname() {
        return vname;
    }

    public String getAppsize() {
        return appsize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Omits imageIcon and appdetail, so two entries that differ only in those fields print the
        // same.
        return "AppAdEnitity [appname=" + appname + ", packageName=" + packageName + ", vcode="
                + vcode + ", vname=" + vname + ", userNum=" + userNum + ", appsize=" + appsize
                + ", download_url=" + download_url + ", status=" + status + ", progress="
                + progress + "]";
    }
}
