package com.dalvanix.ad_core.base;

/**
 * One configured ad slot, as the ad config lists it (JSON names = field names). A slot is picked by
 * adScene, adType and platform; the rest is handed to the platform's SDK.
 */
public class AdSlotModel {
    private String adScene;
    private String adType;
    private String platform;
    private String appId;
    private String appName;
    private String codeId;
    private int adCount;
    private int expressWidth;
    private int expressHeight;
    private int amount;
    private String userId;
    private int orientation;

    public String getAdScene() {
        return adScene;
    }

    public String getAdType() {
        return adType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public int getExpressHeight() {
        return expressHeight;
    }

    public int getAmount() {
        return amount;
    }

    public String getUserId() {
        return userId;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        return "AdSlotModel{adScene='" + adScene + "', adType='" + adType + "', platform='" + platform
                + "', appId='" + appId + "', codeId='" + codeId + "'}";
    }
}
