/*
 * Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK (play-services-ads is not served). No ad
 * network is reached: an ad request is answered on the main looper with a plain ad (onAdLoaded),
 * or with onAdFailedToLoad(ERROR_CODE_NO_FILL) while a test has asked for failures
 * (AdRequest.failNextRequests), so the app's paths after loading and after a failure both run.
 */
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdSize && ((AdSize) other).width == width && ((AdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
