/* Stand-in for Google Mobile Ads (not served). */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static int initializeCalls;
    public static boolean appMuted;
    public static float appVolume = 1f;
    public static int adInspectorOpens;

    public static void initialize(Context context) {
        initializeCalls++;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    /**
     * Only counts opens and never calls the listener, unlike the SDK, which calls it when the
     * inspector closes.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        adInspectorOpens++;
    }
}
