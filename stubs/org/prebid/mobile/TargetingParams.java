/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

public class TargetingParams {
    public static String storeUrl;
    public static String domain;
    public static String bundleName;
    public static Boolean subjectToGDPR;
    public static String omidPartnerName;
    public static String omidPartnerVersion;

    public static void setStoreUrl(String url) {
        storeUrl = url;
    }

    public static void setDomain(String value) {
        domain = value;
    }

    public static void setBundleName(String value) {
        bundleName = value;
    }

    public static void setSubjectToGDPR(Boolean value) {
        subjectToGDPR = value;
    }

    public static void setOmidPartnerName(String value) {
        omidPartnerName = value;
    }

    public static void setOmidPartnerVersion(String value) {
        omidPartnerVersion = value;
    }
}
