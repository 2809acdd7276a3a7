// Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK, which no registry
// serves. No real ads: it never loads or shows an ad; it keeps what the app sets on it and
// takes a banner's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class AdView extends ViewGroup {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Kept but never read; the SDK's loadAd throws when the ad unit ID or size is unset, and this
     * stub does not check.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Nothing is ever being fetched, as there is no ad service behind this stand-in.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * No ad service: the request is taken and nothing loads.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * A banner is as high as its size (a sized banner in a dialog does not fill the screen);
     * without a size the layout decides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
