/*
 * Checks the package under Robolectric at xxhdpi. It covers registration with a single Mobile Ads
 * start and the module's Prebid, GDPR and sound settings. It also checks how props build the ad
 * view, its request and the Prebid ad unit, as well as listener events, commands, per-view state
 * and the takeover view. Field initialisers give each test a fresh bridge replacement, event list,
 * view context and PrebidViewManager. Every event is recorded as the string that shown builds.
 */
package com.selrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSONArguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PrebidPackageTest {
    /**
     * JUnit makes a new instance per test, so this registers the replacement once per test.
     * closeBridge releases it so the next registration does not fail.
     */
    private final MockedStatic<Arguments> bridge = PrebidExample.nativeMaps();
    private final List<String> events = new ArrayList<>();
    private final ThemedReactContext context = PrebidExample.reactContext((target, event) -> events.add(shown(event)));
    private final PrebidViewManager manager = new PrebidViewManager();

    @After
    public void closeBridge() {
        bridge.close();
    }

    /**
     * Joins the values of the keys that are present, in this fixed order, each with a leading
     * space that substring(1) drops. For example {type:'onSizeChange', width:320.0, height:50.0}
     * becomes "onSizeChange 320.0 50.0". An event with none of the keys leaves an empty builder,
     * and substring(1) then throws.
     */
    private static String shown(ReadableMap event) {
        StringBuilder shown = new StringBuilder();
        for (String key : new String[] {"type", "width", "height", "code", "name", "data"}) {
            shown.append(event.hasKey(key) ? " " + event.toHashMap().get(key) : "");
        }
        return shown.substring(1);
    }

    /**
     * Uses tag 1; the props string is relaxed JSON with single quotes and unquoted keys.
     */
    private ReactViewGroup view(PrebidViewManager manager, String props) throws Exception {
        ReactViewGroup view = manager.createView(1, context, null, null, null);
        manager.updateProperties(view, new ReactStylesDiffMap(JSONArguments.fromJSONObjectString(props)));
        return view;
    }

    private AdManagerAdView adView(String props) throws Exception {
        // Every call shares the unit, config and request props, and the caller's props are
        // appended. The ad view is the container's first child.
        return (AdManagerAdView) view(manager, "{unitId:'/1/news',configId:'cfg',request:{customTargeting:{section:'sport',tags:['a','b']},keywords:['k'],contentUrl:'u'}," + props + "}").getChildAt(0);
    }

    @Test
    public void packageRegistersModulesAndViewsAndStartsMobileAdsOnce() {
        // Counted as a difference so calls made by earlier tests in the same JVM are left out.
        int initialised = MobileAds.initializeCalls;
        PrebidPackage prebidPackage = new PrebidPackage();
        List<Object> names = new ArrayList<>();
        prebidPackage.createNativeModules(context.getReactApplicationContext()).forEach(module -> names.add(module.getName()));
        prebidPackage.createViewManagers(context.getReactApplicationContext()).forEach(viewManager -> names.add(viewManager.getName()));
        names.add(MobileAds.initializeCalls - initialised);
        assertEquals("[RNPrebidModule, RNTakeoverModule, RNPrebidView, RNTakeoverView, 1]", names.toString());
    }

    @Test
    public void moduleSetsPrebidAndTargetingWithGdprFromOneUpAndTheSound() {
        PrebidModule module = new PrebidModule(context.getReactApplicationContext());
        module.prebidConfig("acct", "https://store", "news.example", "se.app", 0.5);
        // Read between the two calls, so one assertion covers both 0.5 and 1.0.
        boolean belowOne = TargetingParams.subjectToGDPR;
        module.prebidConfig("acct", "https://store", "news.example", "se.app", 1.0);
        module.setAppMuted(true);
        module.setAppVolume(0.25f);
        assertEquals("false acct RUBICON https://store news.example se.app true Google 1.0", belowOne + " " + PrebidMobile.prebidServerAccountId + " "
                + PrebidMobile.prebidServerHost + " " + TargetingParams.storeUrl + " " + TargetingParams.domain + " " + TargetingParams.bundleName + " "
                + TargetingParams.subjectToGDPR + " " + TargetingParams.omidPartnerName + " " + TargetingParams.omidPartnerVersion);
        assertEquals("true 0.25", MobileAds.appMuted + " " + MobileAds.appVolume);
    }

    @Test
    public void propsLoadOneAdWithPrebidDemandAndReportOnlyTheFirstStringSize() throws Exception {
        // The expected text shows the number 7 skipped, BANNER as 320x50, only that first string
        // size reported by onSizeChange, and a no-fill failure. It also expects a Prebid unit
        // listing 320x50 twice before 300x250, with a 35000 ms refresh and the MRAID_2 API.
        AdManagerAdView ad = adView("sizes:[7,'BANNER','300x250'],prebidEnabled:true,manualImpressionsEnabled:true");
        BannerAdUnit unit = manager.props((ReactViewGroup) ad.getParent()).adUnit;
        AdManagerAdRequest request = (AdManagerAdRequest) ad.lastRequest;
        assertEquals("[onSizeChange 320.0 50.0, onAdFailedToLoad ERROR_CODE_NO_FILL] /1/news [320x50, 300x250] true", events + " " + ad.getAdUnitId()
                + " " + Arrays.toString(ad.getAdSizes()) + " " + ad.manualImpressionsEnabled);
        // A TreeMap sorts the targeting keys, so the text does not depend on the request's map
        // order.
        assertEquals("{section=sport, tags=[a, b]} [k] u", new java.util.TreeMap<>(request.customTargeting) + " " + request.keywords + " " + request.contentUrl);
        assertEquals("cfg [320x50, 320x50, 300x250] 35000 [MRAID_2]", unit.configId + " " + unit.sizes + " " + unit.autoRefreshPeriodMillis + " " + unit.getParameters().getApi());
    }

    @Test
    public void adViewListenersReachJavaScriptWithTheParentSizeInDip() throws Exception {
        AdManagerAdView ad = adView("sizes:['BANNER']");
        ((ReactViewGroup) ad.getParent()).layout(0, 0, 960, 150);
        // Drops the events from loading, such as the size change and the failure, so only listener
        // events remain.
        events.clear();
        AdListener listener = ad.getAdListener();
        listener.onAdLoaded();
        listener.onAdOpened();
        listener.onAdClosed();
        ad.getAppEventListener().onAppEvent("color", "red");
        assertEquals("[onAdLoaded 320.0 50.0, onAdOpened, onAdClosed, onAppEvent color red]", events.toString());
    }

    @Test
    public void commandsDriveTheAdViewAndUnknownOnesDoNothing() throws Exception {
        AdManagerAdView ad = adView("sizes:['BANNER']");
        int inspectorOpens = MobileAds.adInspectorOpens;
        List<Boolean> paused = new ArrayList<>();
        // paused is read after each command. showAd and recordManualImpression leave it false, the
        // unknown command changes nothing, hideAd sets it, and presentAdInspector leaves it set.
        // One impression and one inspector opening are expected.
        for (String command : new String[] {"showAd", "recordManualImpression", "noSuchCommand", "hideAd", "presentAdInspector"}) {
            manager.receiveCommand((ReactViewGroup) ad.getParent(), command, null);
            paused.add(ad.paused);
        }
        assertEquals("[false, false, false, true, true] 1 1", paused + " " + ad.manualImpressions + " " + (MobileAds.adInspectorOpens - inspectorOpens));
    }

    @Test
    public void eachViewWaitsForItsOwnPropsAndStopsOnlyItsOwnRefresh() throws Exception {
        // replaced is the first view's original ad unit, kept to check it after new sizes replace
        // it.
        ReactViewGroup first = (ReactViewGroup) adView("sizes:['BANNER'],prebidEnabled:true").getParent();
        BannerAdUnit replaced = manager.props(first).adUnit;
        ReactViewGroup second = view(manager, "{unitId:'/2/sport',configId:'cfg2',sizes:['BANNER'],request:{},prebidEnabled:true}");
        // New sizes give the first view a new ad unit and stop the old one's refresh, while its ad
        // view keeps unit /1/news.
        manager.updateProperties(first, new ReactStylesDiffMap(JSONArguments.fromJSONObjectString("{sizes:['300x250']}")));
        manager.onDropViewInstance(first);
        // With no unitId, no configId and no sizes, no ad view is added, and dropping this view
        // stops neither of the others.
        ReactViewGroup incomplete = view(manager, "{prebidEnabled:true,sizes:[]}");
        manager.onDropViewInstance(incomplete);
        // Dropping first stops only its current unit; the unit of second keeps refreshing.
        assertEquals("0 /1/news true true false", incomplete.getChildCount() + " " + ((AdManagerAdView) first.getChildAt(0)).getAdUnitId() + " "
                + replaced.autoRefreshStopped + " " + manager.props(first).adUnit.autoRefreshStopped + " " + manager.props(second).adUnit.autoRefreshStopped);
    }

    @Test
    public void takeoverViewLoadsTheSameAdUnderItsOwnNameAndFluidReplacesTheOtherSizes() throws Exception {
        TakeoverViewManager takeover = new TakeoverViewManager();
        // Two events are expected, and with FLUID among the sizes getAdSizes is null while
        // getAdSize is FLUID.
        AdManagerAdView ad = (AdManagerAdView) view(takeover, "{unitId:'/1/takeover',configId:'cfg',sizes:['BANNER','FLUID'],request:{}}").getChildAt(0);
        assertEquals("RNTakeoverView /1/takeover 2 null", takeover.getName() + " " + ad.getAdUnitId() + " " + events.size() + " " + ad.getAdSizes());
        assertSame(AdSize.FLUID, ad.getAdSize());
    }

}
