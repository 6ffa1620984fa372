/*
 * Exposes app-wide ad SDK setup to JavaScript as the native module RNPrebidModule. Building the
 * module starts the Google Mobile Ads SDK. prebidConfig sets the Prebid server account, host and
 * app-level targeting values, and the two audio methods pass their values straight to MobileAds.
 */
package com.selrono;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.google.android.gms.ads.MobileAds;

import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;

@ReactModule(name = PrebidModule.NAME)
public class PrebidModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript looks the module up by this name, which getName returns.
     */
    public static final String NAME = "RNPrebidModule";
    private final ReactApplicationContext context;

    public PrebidModule(ReactApplicationContext context) {
        super(context);
        // The SDK is started in the constructor, so initialization begins as soon as PrebidPackage
        // builds the module.
        MobileAds.initialize(context);

        this.context = context;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void prebidConfig(String accountId, String storedUrl, String domain, String bundleName, Double subjectToGdpr) {
        // Every value set here is global Prebid state, so it applies to all ad units created
        // afterwards, including those from PrebidViewManager.
        PrebidMobile.setPrebidServerAccountId(accountId);
        PrebidMobile.setPrebidServerHost(Host.RUBICON);
        TargetingParams.setStoreUrl(storedUrl);
        TargetingParams.setDomain(domain);
        TargetingParams.setBundleName(bundleName);
        // JavaScript numbers reach Java as Double, so any value of 1.0 or more means true: 1 gives
        // true, while 0 or 0.5 gives false.
        TargetingParams.setSubjectToGDPR(subjectToGdpr >= 1.0);
        TargetingParams.setOmidPartnerName("Google");
        TargetingParams.setOmidPartnerVersion("1.0");
    }

    @ReactMethod
    public void setAppMuted(Boolean muted) {
        // Muting is an SDK-wide setting, not tied to any one view.
        MobileAds.setAppMuted(muted);
    }

    @ReactMethod
    public void setAppVolume(Float volume){
        MobileAds.setAppVolume(volume);
    }
}
