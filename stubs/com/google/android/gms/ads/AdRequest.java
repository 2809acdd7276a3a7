// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK, which no registry
// serves. No real ads: a request carries nothing and is never sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Builds an empty request; the SDK's Builder also adds keywords and test devices.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
