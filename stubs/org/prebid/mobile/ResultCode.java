/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS,
    NO_BIDS
}
