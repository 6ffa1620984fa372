/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
