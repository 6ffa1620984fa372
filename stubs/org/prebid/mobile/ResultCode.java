/* Stand-in for Prebid Mobile (not served): only the members this project calls. */
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS,
    NO_BIDS
}
