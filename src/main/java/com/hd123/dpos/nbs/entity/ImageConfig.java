/*
 * Plain holder for the loading-image config: its update time and the list of images that
 * LoadingScreen chooses from. Either field may be null, and the getters return the stored objects
 * themselves.
 */
package com.hd123.dpos.nbs.entity;

import java.util.Date;
import java.util.List;

/**
 * Loading-image config: when it last changed and its images.
 */
public class ImageConfig {

    private Date updateTime;
    private List<LoadImage> images;

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public List<LoadImage> getImages() {
        return images;
    }

    public void setImages(List<LoadImage> images) {
        this.images = images;
    }
}
