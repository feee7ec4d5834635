// Stand-in for the ad service (not served here): only the members this app calls, with blank ads.
package com.google.android.gms.ads;

import android.content.Context;

/** Initialisation of the ad service; nothing needs setting up offline. */
public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
