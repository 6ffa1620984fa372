/* Stand-in for Prebid Mobile (not served): only the members this project calls. */
package org.prebid.mobile;

public class Signals {
    public enum Api {
        MRAID_2
    }
}
