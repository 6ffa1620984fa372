/*
 * Turns the ad views' prop values into Google Mobile Ads objects, and load errors into bridge
 * maps. buildAdRequest reads a request-options map into an AdManagerAdRequest builder and uses
 * toStrings for array values. getAdSize parses one size string, and errorCodeToMap describes a
 * numeric error code. The methods keep no state, so they can be called in any order.
 */
package com.selrono;

import android.util.DisplayMetrics;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the ad views' props to Google Mobile Ads requests and sizes, and ad errors to JavaScript.
 */
class PrebidCommon {

    /**
     * Reads customTargeting (key to string or string array), keywords and contentUrl. Absent keys,
     * and a null map, add nothing.
     */
    static AdManagerAdRequest.Builder buildAdRequest(ReadableMap requestOptions) {
        // Returned unbuilt, so a caller can still add settings before calling build().
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        if (requestOptions == null) {
            return builder;
        }
        // Each targeting key is read by its type: an array value uses the list overload of
        // addCustomTargeting, and any other value is read with getString. For example
        // {section:'sport', tags:['a','b']} gives section=sport and tags=[a, b].
        if (requestOptions.hasKey("customTargeting")) {
            ReadableMap targeting = requestOptions.getMap("customTargeting");
            ReadableMapKeySetIterator keys = targeting.keySetIterator();
            while (keys.hasNextKey()) {
                String key = keys.nextKey();
                if (targeting.getType(key) == ReadableType.Array) {
                    builder.addCustomTargeting(key, toStrings(targeting.getArray(key)));
                } else {
                    builder.addCustomTargeting(key, targeting.getString(key));
                }
            }
        }
        if (requestOptions.hasKey("keywords")) {
            // Each entry becomes its own keyword; an empty array adds none.
            toStrings(requestOptions.getArray("keywords")).forEach(builder::addKeyword);
        }
        if (requestOptions.hasKey("contentUrl")) {
            builder.setContentUrl(requestOptions.getString("contentUrl"));
        }
        return builder;
    }

    /**
     * Builds a new list with String.valueOf for each element, so a null element becomes the text
     * "null".
     */
    private static List<String> toStrings(ReadableArray array) {
        List<String> strings = new ArrayList<>();
        for (Object o : array.toArrayList()) {
            strings.add(String.valueOf(o));
        }
        return strings;
    }

    /**
     * A named size, ADAPTIVE_BANNER at the screen width in dp, or "WIDTHxHEIGHT". Anything else
     * gives BANNER.
     */
    static AdSize getAdSize(String size, ReactViewGroup view) {
        // A null size makes this switch throw NullPointerException. Every named case returns, so
        // only unmatched strings reach the parsing below.
        switch (size) {
            case "BANNER":
                return AdSize.BANNER;
            case "FULL_BANNER":
                return AdSize.FULL_BANNER;
            case "LARGE_BANNER":
                return AdSize.LARGE_BANNER;
            case "LEADERBOARD":
                return AdSize.LEADERBOARD;
            case "MEDIUM_RECTANGLE":
                return AdSize.MEDIUM_RECTANGLE;
            case "WIDE_SKYSCRAPER":
                return AdSize.WIDE_SKYSCRAPER;
            case "FLUID":
                return AdSize.FLUID;
            case "ADAPTIVE_BANNER": {
                // Width in dp is the pixel width over the density, truncated: 1080 px at density
                // 3.0 gives 360. Only this case reads the view.
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                int widthDp = (int) (metrics.widthPixels / metrics.density);
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(view.getContext(), widthDp);
            }
        }
        // The whole string must be digits, an x, then digits: "300x250" gives 300 by 250, while
        // "300X250" or "x50" fall through to BANNER. A digit run too large for an int makes
        // parseInt throw NumberFormatException.
        if (size.matches("\\d+x\\d+")) {
            String[] dimensions = size.split("x");
            return new AdSize(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
        }
        return AdSize.BANNER;
    }

    /**
     * Each of the four known AdRequest codes gets a fixed code name and message. Any other value,
     * for example 42, gives code "unknown" and message "Unknown error 42."
     */
    static WritableMap errorCodeToMap(int code) {
        WritableMap error = Arguments.createMap();
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                error.putString("code", "ERROR_CODE_INTERNAL_ERROR");
                error.putString("message", "Internal error.");
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                error.putString("code", "ERROR_CODE_INVALID_REQUEST");
                error.putString("message", "Invalid ad request.");
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                error.putString("code", "ERROR_CODE_NETWORK_ERROR");
                error.putString("message", "Network error.");
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                error.putString("code", "ERROR_CODE_NO_FILL");
                error.putString("message", "No ad to show.");
                break;
            default:
                error.putString("code", "unknown");
                error.putString("message", "Unknown error " + code + ".");
        }
        return error;
    }
}
