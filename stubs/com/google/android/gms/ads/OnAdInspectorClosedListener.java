/* Stand-in for Google Mobile Ads (not served): only the members this project calls. */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
