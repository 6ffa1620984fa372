/* Stand-in for Prebid Mobile (not served): only the members this project calls. */
package org.prebid.mobile;

/** Keeps what it was told, so a run can print it. */
public class PrebidMobile {
    public static String prebidServerAccountId;
    public static Host prebidServerHost;

    public static void setPrebidServerAccountId(String accountId) {
        prebidServerAccountId = accountId;
    }

    public static void setPrebidServerHost(Host host) {
        prebidServerHost = host;
    }
}
