/*
 * Carries one parsed banner message as plain mutable fields with no checks of their own.
 * BannerAdView1373230273 reads it to choose what to render, where a tap leads, when to fetch again
 * and when to clear the ad. The strings are kept exactly as the message sent them, so every
 * comparison made on them elsewhere is exact and case-sensitive.
 */
package com.mm1373230273.android;

/**
 * One banner message as AdFetchTask parsed it. Fields the message did not carry stay null, or 0
 * for the numbers.
 */
class BannerAd {
    /**
     * showAd renders only "banner" and "interstitialbanner" through bannerUrl, or "bannerimage"
     * and "interstitialbannerimage" through bannerImageUrl; any other channel, or null, loads
     * nothing.
     */
    private String adChannel;
    /**
     * prepareClick knows only "web", "market", "call" and "sms"; any other value, or null, leaves
     * a tap with no Intent.
     */
    private String adType;
    private String creativeId;
    private long nextMessageCheck;
    private long expiryTime;
    private String bannerUrl;
    private String bannerImageUrl;
    /**
     * imagePage writes the width and height only when they are positive, so 0 keeps the image at
     * its own size.
     */
    private int bannerWidth;
    private int bannerHeight;
    private String url;
    /**
     * Used only when direct is "true"; a direct call or sms ad with no number opens nothing on
     * tap.
     */
    private String phoneNumber;
    private String smsBody;
    private String direct;

    String getAdChannel() {
        return adChannel;
    }

    void setAdChannel(String adChannel) {
        this.adChannel = adChannel;
    }

    String getAdType() {
        return adType;
    }

    void setAdType(String adType) {
        this.adType = adType;
    }

    String getCreativeId() {
        return creativeId;
    }

    void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    /**
     * Delay before the next fetch, in ms.
     */
    long getNextMessageCheck() {
        return nextMessageCheck;
    }

    void setNextMessageCheck(long nextMessageCheck) {
        this.nextMessageCheck = nextMessageCheck;
    }

    /**
     * When the ad stops being shown, as a System.currentTimeMillis() time. 0 means never.
     */
    long getExpiryTime() {
        return expiryTime;
    }

    void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    String getBannerUrl() {
        return bannerUrl;
    }

    void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    String getBannerImageUrl() {
        return bannerImageUrl;
    }

    void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    int getBannerWidth() {
        return bannerWidth;
    }

    void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    int getBannerHeight() {
        return bannerHeight;
    }

    void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    String getPhoneNumber() {
        return phoneNumber;
    }

    void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    String getSmsBody() {
        return smsBody;
    }

    void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    /**
     * "true" when a call or sms ad dials or texts the number instead of opening its url.
     */
    String getDirect() {
        return direct;
    }

    void setDirect(String direct) {
        this.direct = direct;
    }
}
