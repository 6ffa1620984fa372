/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

public class Signals {
    public enum Api {
        MRAID_2
    }
}
