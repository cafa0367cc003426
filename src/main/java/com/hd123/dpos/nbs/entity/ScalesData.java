/*
 * Plain holder for one parsed scale frame. weight is a boxed Double, so it can be null, unlike
 * flag2, which is an int that starts at 0.
 */
package com.hd123.dpos.nbs.entity;

/**
 * One AB-1560 scale frame: status flag, weight, unit and second status byte.
 */
public class ScalesData {

    private String flag;
    /**
     * Null until set; callers that unbox it must check for null first.
     */
    private Double weight;
    private String unit;
    private int flag2;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getFlag2() {
        return flag2;
    }

    public void setFlag2(int flag2) {
        this.flag2 = flag2;
    }
}
