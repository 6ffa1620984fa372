/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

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
