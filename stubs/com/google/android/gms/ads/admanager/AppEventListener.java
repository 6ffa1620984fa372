/* Stand-in for Google Mobile Ads (not served). */
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
