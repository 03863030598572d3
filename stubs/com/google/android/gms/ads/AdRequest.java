// Stand-in for AdMob's AdRequest: an empty request, built by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code the stand-in reports for every load: the service had no ad to give. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
