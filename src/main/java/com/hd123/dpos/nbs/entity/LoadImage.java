/*
 * Holds the settings for one image: the period it applies to, its file name and folder, theme,
 * background and font colours, whether the font is hidden, a text position, start and end
 * coordinates for a progress element, and a weight. All fields are package-private and boxed, so
 * unset values stay null and are reached through the getters and setters. Instances order by
 * weight through compareTo, so sorting a list of them puts lower weights first.
 */
package com.hd123.dpos.nbs.entity;

import java.util.Date;

/**
 * Uses the raw Comparable type, so compareTo accepts any Object and casts it.
 */
public class LoadImage implements Comparable {

    /**
     * Start and end of the period; nothing here checks that the start comes before the end.
     */
    Date startTime;

    Date endTime;
    
    String fileName;
    
    String fileDir;
    
    String themeColor;   //主题色

    String backgroundColor;
    
    String fontColor;

    /**
     * Boxed Boolean, so it is null until set; callers need to handle null before unboxing.
     */
    Boolean fontHiden;

    /**
     * Text position; both coordinates stay null until set.
     */
    Integer fontX;
    
    Integer fontY;
    
    Integer progressStartX;   //开始位置x坐标
    
    Integer progressStartY;   //开始位置y坐标
    
    Integer progressEndX;     //结束位置x坐标
    
    Integer progressEndY;     //结束位置y坐标
    
    /**
     * The only field compareTo reads.
     */
    Integer weighted; // 权重

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public Integer getWeighted() {
        return weighted;
    }

    public void setWeighted(Integer weighted) {
        this.weighted = weighted;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public Boolean getFontHiden() {
        return fontHiden;
    }

    public void setFontHiden(Boolean fontHiden) {
        this.fontHiden = fontHiden;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getFontX() {
        return fontX;
    }

    public void setFontX(Integer fontX) {
        this.fontX = fontX;
    }

    public Integer getFontY() {
        return fontY;
    }

    public void setFontY(Integer fontY) {
        this.fontY = fontY;
    }

    public Integer getProgressStartX() {
        return progressStartX;
    }

    public void setProgressStartX(Integer progressStartX) {
        this.progressStartX = progressStartX;
    }

    public Integer getProgressStartY() {
        return progressStartY;
    }

    public void setProgressStartY(Integer progressStartY) {
        this.progressStartY = progressStartY;
    }

    public Integer getProgressEndX() {
        return progressEndX;
    }

    public void setProgressEndX(Integer progressEndX) {
        this.progressEndX = progressEndX;
    }

    public Integer getProgressEndY() {
        return progressEndY;
    }

    public void setProgressEndY(Integer progressEndY) {
        this.progressEndY = progressEndY;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a LoadImage.
        LoadImage bi = (LoadImage) o;
        // Both objects need a non-null weight; e.g. weights 3 and 7 give a negative result, so the
        // weight-3 image sorts first.
        return weighted.compareTo(bi.getWeighted());
    }
}
