// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK, which no registry
// serves. No real ads: it names the size the app asks for and gives its height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Only SMART_BANNER is defined; the SDK class also has fixed sizes such as BANNER, and width and
 * height getters.
 */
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

    /**
     * As the SDK sizes a smart banner: 32 dp high on screens up to 400 dp high, 50 dp up to
     * 720 dp, 90 dp above.
     */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dp = height;
        if (height == -2) {
            float screenDp = metrics.heightPixels / metrics.density;
            dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        }
        return Math.round(dp * metrics.density);
    }
}
