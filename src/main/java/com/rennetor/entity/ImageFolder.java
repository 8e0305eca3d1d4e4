/*
 * Data holder for one photo-album folder: its path, cover image, display name, image count and
 * last-modified time.
 */
package com.rennetor.entity;

/**
 * 相册中的一个图片文件夹
 */
public class ImageFolder {

    private String dir;               // 文件夹路径
    private String firstImagePath;    // 封面图片路径
    private String name;              // 文件夹名
    private int count;                // 图片数
    private long lastFileModifiedTime;

    public String getDir() {
        return dir;
    }

    /** 同时取路径最后一段作为文件夹名, 如 "/sdcard/DCIM/Camera" -> "Camera" */
    public void setDir(String dir) {
        // A trailing slash gives an empty name, e.g. "/sdcard/DCIM/" gives "". A path with no '/'
        // is used whole, and a null dir throws.
        this.dir = dir;
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    /**
     * Can replace the name that setDir derived, until setDir is called again and resets it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastFileModifiedTime() {
        return lastFileModifiedTime;
    }

    public void setLastFileModifiedTime(long lastFileModifiedTime) {
        this.lastFileModifiedTime = lastFileModifiedTime;
    }
}
