/*
 * Runs the package end to end from a JSON script under Robolectric. It registers the package's
 * modules and view managers and applies the script's Prebid and sound settings through
 * PrebidModule. It then creates the named view with the script's props, sends each command, and
 * prints the ad view and, after dropping the view, its Prebid ad unit. Events bound for JavaScript
 * are printed as they happen. nativeMaps and reactContext are shared with PrebidPackageTest, and
 * nativeMaps must be open before any bridge map is made.
 */
package com.selrono;

import static org.mockito.Mockito.mockStatic;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JSONArguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Does React Native's part for the package, and no more:
 * mvn test -Dtest=PrebidExample -Dscript=<json file>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class PrebidExample {

    @Test
    public void run() throws Exception {
        // The script holds prebidConfig (four strings, then a number), muted, volume, view, props
        // and commands.
        JSONObject script = new JSONObject(Files.readString(Paths.get(System.getProperty("script"))));
        // Closing the static replacement at the end of the block lets later code on this thread
        // register it again.
        try (MockedStatic<Arguments> bridge = nativeMaps()) {
            ThemedReactContext context = reactContext((target, event) -> System.out.println("  to JavaScript: " + target + " " + event));
            PrebidPackage prebidPackage = new PrebidPackage();
            Map<String, Object> registered = new LinkedHashMap<>();
            // A LinkedHashMap keeps registration order for the printed list; a name registered
            // twice keeps only the later object.
            prebidPackage.createNativeModules(context.getReactApplicationContext()).forEach(module -> registered.put(module.getName(), module));
            prebidPackage.createViewManagers(context.getReactApplicationContext()).forEach(manager -> registered.put(manager.getName(), manager));
            System.out.println("registered " + registered.keySet());

            PrebidModule module = (PrebidModule) registered.get(PrebidModule.NAME);
            JSONArray config = script.getJSONArray("prebidConfig");
            // PrebidPackageTest shows the last number setting subjectToGDPR: 0.5 leaves it false,
            // and 1.0 sets it true.
            module.prebidConfig(config.getString(0), config.getString(1), config.getString(2), config.getString(3), config.getDouble(4));
            module.setAppMuted(script.getBoolean("muted"));
            module.setAppVolume((float) script.getDouble("volume"));
            System.out.println("Prebid: account " + PrebidMobile.prebidServerAccountId + ", host " + PrebidMobile.prebidServerHost
                    + ", store " + TargetingParams.storeUrl + ", domain " + TargetingParams.domain + ", bundle " + TargetingParams.bundleName
                    + ", GDPR " + TargetingParams.subjectToGDPR + ", OMID " + TargetingParams.omidPartnerName + " " + TargetingParams.omidPartnerVersion);
            System.out.println("Mobile Ads: initialised " + MobileAds.initializeCalls + "x, muted " + MobileAds.appMuted + ", volume " + MobileAds.appVolume);

            // view must name a registered view manager; a module name fails this cast.
            ViewManager manager = (ViewManager) registered.get(script.getString("view"));
            ReadableMap props = JSONArguments.fromJSONObject(script.getJSONObject("props"));
            System.out.println("create " + manager.getName() + " with " + props);
            // Tag 11 is the view id that printed events name, as in "view 11 ...".
            ReactViewGroup view = (ReactViewGroup) manager.createView(11, context, null, null, null);
            manager.updateProperties(view, new ReactStylesDiffMap(props));
            JSONArray commands = script.getJSONArray("commands");
            for (int i = 0; i < commands.length(); i++) {
                System.out.println("command " + commands.getString(i));
                manager.receiveCommand(view, commands.getString(i), null);
            }
            // ViewGroup.getChildAt gives null when no ad view was added, as with incomplete props.
            AdManagerAdView ad = (AdManagerAdView) view.getChildAt(0);
            System.out.println(ad == null ? "no ad view" : "ad view: unit " + ad.getAdUnitId() + ", size " + ad.getAdSize() + ", sizes " + Arrays.toString(ad.getAdSizes())
                    + ", paused " + ad.paused + ", manual impressions " + ad.manualImpressionsEnabled + " (" + ad.manualImpressions + " recorded)");
            System.out.println("ad inspector opened " + MobileAds.adInspectorOpens + "x");
            // Dropped before the ad unit is read, so the print shows whether dropping stopped its
            // auto refresh.
            manager.onDropViewInstance(view);
            BannerAdUnit unit = ((PrebidViewManager) manager).props(view).adUnit;
            System.out.println("dropped; Prebid ad unit: " + (unit == null ? "none" : "config " + unit.configId + ", sizes " + unit.sizes
                    + ", refresh " + unit.autoRefreshPeriodMillis + " ms, stopped " + unit.autoRefreshStopped));
        }
    }

    /** Stands in for the bridge's native maps, which need React Native's native library. */
    static MockedStatic<Arguments> nativeMaps() {
        // Each createMap or createArray call gets a new Java-only map or array. The returned
        // registration is bound to this thread and must be closed before Arguments is replaced
        // again, so callers close it.
        MockedStatic<Arguments> bridge = mockStatic(Arguments.class);
        bridge.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        bridge.when(Arguments::createArray).thenAnswer(invocation -> new JavaOnlyArray());
        return bridge;
    }

    /** A view context whose JavaScript side hands on each event with its view id and name. */
    static ThemedReactContext reactContext(BiConsumer<String, ReadableMap> javaScript) {
        Application app = RuntimeEnvironment.getApplication();
        // Fills React Native's display metrics from the app at the xxhdpi density of 3 set by
        // @Config, so 960 by 150 px reach JavaScript as 320 by 50 dp.
        DisplayMetricsHolder.initDisplayMetrics(app);
        RCTEventEmitter emitter = (RCTEventEmitter) Proxy.newProxyInstance(RCTEventEmitter.class.getClassLoader(), new Class<?>[] {RCTEventEmitter.class},
                (proxy, method, args) -> {
                    // The receiveEvent arguments are the view tag, the event name and the event
                    // map.
                    javaScript.accept("view " + args[0] + " " + args[1], (ReadableMap) args[2]);
                    return null;
                });
        return new ThemedReactContext(new ReactApplicationContext(app), app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // Any module type is answered with the emitter; asking for a type the emitter does
                // not implement makes cast throw ClassCastException.
                return type.cast(emitter);
            }
        };
    }
}
