/*
 * Plain holder for where and how often the loading-image config is downloaded. updateUrl has no
 * default; the two periods default to 600 and 60 seconds.
 */
package com.hd123.dpos.nbs.entity;

/**
 * 加载图片配置的下载设置，周期单位为秒
 */
public class UploadConfig {

    private String updateUrl;
    /**
     * The default of 600 seconds is ten minutes between downloads.
     */
    private int updateCycle = 600;
    private int errorReLoad = 60;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public int getUpdateCycle() {
        return updateCycle;
    }

    public void setUpdateCycle(int updateCycle) {
        this.updateCycle = updateCycle;
    }

    public int getErrorReLoad() {
        return errorReLoad;
    }

    public void setErrorReLoad(int errorReLoad) {
        this.errorReLoad = errorReLoad;
    }
}
