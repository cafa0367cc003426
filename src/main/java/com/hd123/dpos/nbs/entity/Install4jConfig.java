/*
 * Holds the install4j update settings. Defaults apply when a field is not set: version 0.0.0,
 * application id updater, and periods of 60 and 600 seconds. toString prints all four fields.
 */
package com.hd123.dpos.nbs.entity;

/**
 * install4j 更新配置：最新版本、更新程序的应用 id，周期单位为秒
 */
public class Install4jConfig {

    /** Latest version; the default is older than any install, so nothing updates. */
    private String version = "0.0.0";
    /** install4j id of the updater application. */
    private String applicationId = "updater";
    /**
     * In seconds like the other period; 60 by default, used after an error.
     */
    private int errorReLoad = 60;
    /**
     * Config update period in seconds; the default of 600 is ten minutes.
     */
    private int configUpdateCycle = 600;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public int getErrorReLoad() {
        return errorReLoad;
    }

    public void setErrorReLoad(int errorReLoad) {
        this.errorReLoad = errorReLoad;
    }

    public int getConfigUpdateCycle() {
        return configUpdateCycle;
    }

    public void setConfigUpdateCycle(int configUpdateCycle) {
        this.configUpdateCycle = configUpdateCycle;
    }

    @Override
    public String toString() {
        return "Install4jConfig{version=" + version + ", applicationId=" + applicationId
                + ", errorReLoad=" + errorReLoad + ", configUpdateCycle=" + configUpdateCycle + "}";
    }
}
