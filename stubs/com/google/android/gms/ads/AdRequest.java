// Stand-in for the ad service (not served here): only the members this app calls, with blank ads.
package com.google.android.gms.ads;

/** An ad request; the stand-in carries no targeting. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
