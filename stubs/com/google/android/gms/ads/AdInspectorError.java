/* Stand-in for Google Mobile Ads (not served): only the members this project calls. */
package com.google.android.gms.ads;

public class AdInspectorError {
}
