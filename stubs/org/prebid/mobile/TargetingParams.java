/* Stand-in for Prebid Mobile (not served): only the members this project calls. */
package org.prebid.mobile;

/** Keeps what it was told, so a run can print it. */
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
