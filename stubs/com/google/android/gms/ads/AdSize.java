// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK, which no registry
// serves. No real ads: it only names the size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Full screen width, height after the screen height; -1 and -2 are the SDK's
     * FULL_WIDTH and AUTO_HEIGHT markers.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
