package com.hd123.dpos.nbs.entity;

/**
 * One scale reading handed to the page as JSON: the weight text and any error or warning.
 */
public class WeightedSku {

    private String weight;
    private String errorMsg;
    private String warnMsg;

    /**
     * All three fields start null.
     */
    public WeightedSku() {
    }

    /**
     * A reading with no error or warning; both messages stay null.
     */
    public WeightedSku(String weight) {
        this.weight = weight;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getWarnMsg() {
        return warnMsg;
    }

    public void setWarnMsg(String warnMsg) {
        this.warnMsg = warnMsg;
    }
}
