/*
 * Stand-in for the ad service's AdRequest (an ad network is not rebuilt here): a request
 * carries nothing, and every load of it ends in ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
