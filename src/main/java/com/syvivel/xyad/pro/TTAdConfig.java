/*
 * Holds the settings that TTAdConfigUtils turns into the ad SDK's own configuration; the
 * constructor fills every field and each setter can change one afterwards.
 */
package com.syvivel.xyad.pro;

/**
 * 聚合广告配置
 */
public class TTAdConfig {

    //聚合广告ID
    private String appName;
    /**
     * ttAppId and ttAppName go to the SDK builder as its app id and app name, separately from
     * appName.
     */
    private String ttAppId;
    private String ttAppName;
    private String splashId;
    private String bannerId;
    private String videoId;
    /**
     * Returned as the device OAID by the custom controller in TTAdConfigUtils, which reads it on
     * each call, so a later setOaId() changes what the SDK gets.
     */
    private String oaId;

    //是否限制个性化广告
    private boolean limitPersonalAds;
    //是否为会员
    private boolean memberState;

    /**
     * Arguments follow field order, with the three ad ids after ttAppName and before oaId;
     * swapping two of these strings still compiles.
     */
    public TTAdConfig(String appName, String ttAppId, String ttAppName, String splashId, String bannerId, String videoId, String oaId, boolean limitPersonalAds, boolean memberState) {
        this.appName = appName;
        this.ttAppId = ttAppId;
        this.ttAppName = ttAppName;
        this.splashId = splashId;
        this.bannerId = bannerId;
        this.videoId = videoId;
        this.oaId = oaId;
        this.limitPersonalAds = limitPersonalAds;
        this.memberState = memberState;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public void setTtAppId(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public String getTtAppName() {
        return ttAppName;
    }

    public void setTtAppName(String ttAppName) {
        this.ttAppName = ttAppName;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getOaId() {
        return oaId;
    }

    public void setOaId(String oaId) {
        this.oaId = oaId;
    }

    /**
     * Supplies both answers of the SDK privacy config built in TTAdConfigUtils.
     */
    public boolean isLimitPersonalAds() {
        return limitPersonalAds;
    }

    public void setLimitPersonalAds(boolean limitPersonalAds) {
        this.limitPersonalAds = limitPersonalAds;
    }

    public boolean isMemberState() {
        return memberState;
    }

    public void setMemberState(boolean memberState) {
        this.memberState = memberState;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
