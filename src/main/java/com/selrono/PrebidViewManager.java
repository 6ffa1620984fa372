/*
 * Drives a React Native banner view whose first child is the current ad view. Each prop setter
 * stores its value in that view's ViewProps and raises a dirty flag. After the update batch,
 * requestAd waits until the required props are present, then replaces the child ad view and loads
 * it, running a Prebid demand fetch first when prebidEnabled is set. Listener callbacks and size
 * changes go to JavaScript through sendEvent as a single onNativeEvent whose type field names the
 * event. Commands act on the current child, and dropping the view stops refresh and destroys the
 * ad view.
 */
package com.selrono;

import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.prebid.mobile.BannerAdUnit;
import org.prebid.mobile.BannerBaseAdUnit;
import org.prebid.mobile.Signals;

/**
 * React Native uses one instance of this manager for every RNPrebidView, so each view keeps its
 * props and Prebid ad unit in its own ViewProps. A view's props are set and applied in one batch.
 */
public class PrebidViewManager extends SimpleViewManager<ReactViewGroup> {
    /**
     * Set by each prop setter and cleared in onAfterUpdateTransaction, so a batch of prop changes
     * leads to at most one requestAd call.
     */
    private boolean propsChanged;
    /**
     * Set in requestAd to whether the last requested sizes include AdSize.FLUID.
     */
    private boolean isFluid;
    /**
     * Keys are weak references, so an entry can be discarded once its view is no longer referenced
     * elsewhere; onDropViewInstance does not remove entries itself.
     */
    private final Map<ReactViewGroup, ViewProps> viewProps = new WeakHashMap<>();

    /**
     * Per-view state. requestAd needs sizes, unitId, request, configId and
     * manualImpressionsEnabled to be non-null before it loads anything, but it does not need
     * prebidEnabled.
     */
    static class ViewProps {
        private AdManagerAdRequest.Builder request;
        /**
         * The first entry is the primary size: it is the one reported in onSizeChange and the base
         * size of the Prebid ad unit.
         */
        private List<AdSize> sizes;
        private String configId;
        private String unitId;

        // Prebid props
        private Boolean prebidEnabled = false;
        /**
         * This is boxed but starts as false and is only ever set from a primitive boolean, so the
         * null check on it in requestAd never holds a request back.
         */
        private Boolean manualImpressionsEnabled = false;
        /** Made by each prebid-enabled requestAd; the next requestAd stops it. */
        BannerAdUnit adUnit;
    }

    // Events
    private final String EVENT_AD_LOADED = "onAdLoaded";
    /**
     * These strings are not separate React events; sendEvent puts each one into the type field of
     * the single onNativeEvent.
     */
    private final String EVENT_AD_FAILED_TO_LOAD = "onAdFailedToLoad";
    private final String EVENT_AD_OPENED = "onAdOpened";
    private final String EVENT_AD_CLOSED = "onAdClosed";
    private final String EVENT_SIZE_CHANGE = "onSizeChange";
    private final String EVENT_APP_EVENT = "onAppEvent";

    // Commands
    private final String COMMAND_ID_RECORD_MANUAL_IMPRESSION = "recordManualImpression";
    /**
     * These can serve as switch labels in receiveCommand because they are final fields initialized
     * with constant strings.
     */
    public final String COMMAND_ID_SHOW_AD = "showAd";
    public final String COMMAND_ID_HIDE_AD = "hideAd";
    public final String COMMAND_ID_PRESENT_AD_INSPECTOR = "presentAdInspector";
    /**
     * JavaScript refers to the native component by this name.
     */
    private static final String REACT_CLASS = "RNPrebidView";

    @Override
    @Nonnull
    public String getName() {
        return REACT_CLASS;
    }

    @Nonnull
    @Override
    public ReactViewGroup createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // The view starts empty; initAdView adds the ad view later as child 0.
        return new ReactViewGroup(reactContext);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // This is the only exported event. Every ad event reaches JavaScript through it, told
        // apart by its type field.
        builder.put("onNativeEvent", MapBuilder.of("registrationName", "onNativeEvent"));
        return builder.build();
    }

    @Override
    public void receiveCommand(ReactViewGroup reactViewGroup, String commandId, @Nullable ReadableArray args) {
        super.receiveCommand(reactViewGroup, commandId, args);
        // This is null before the first successful requestAd. instanceof is false for null, so the
        // first three commands then do nothing.
        BaseAdView adView = getAdView(reactViewGroup);

        switch (commandId) {
            case COMMAND_ID_RECORD_MANUAL_IMPRESSION:
                if (adView instanceof AdManagerAdView) {
                    ((AdManagerAdView) adView).recordManualImpression();
                }
                break;
            case COMMAND_ID_SHOW_AD:
                if (adView instanceof AdManagerAdView) {
                    // initAdView leaves each new ad view paused, and this command resumes it.
                    adView.resume();
                }
                break;
            case COMMAND_ID_HIDE_AD:
                if (adView instanceof AdManagerAdView) {
                    adView.pause();
                }
                break;
            // The ad inspector does not depend on the view's ad, so this command runs even when
            // there is no ad view.
            case COMMAND_ID_PRESENT_AD_INSPECTOR: {
                this.presentAdInspector(reactViewGroup);
                break;
            }
        }
    }

    @ReactProp(name = "configId")
    public void setConfigId(ReactViewGroup reactViewGroup, String configId) {
        // Each setter only records its value and raises the flag; the ad is requested once, after
        // the whole batch, in onAfterUpdateTransaction.
        props(reactViewGroup).configId = configId;
        propsChanged = true;
    }

    @ReactProp(name = "unitId")
    public void setUnitId(ReactViewGroup reactViewGroup, String unitId) {
        props(reactViewGroup).unitId = unitId;
        propsChanged = true;
    }

    @ReactProp(name = "request")
    public void setRequest(ReactViewGroup reactViewGroup, ReadableMap requestOptions) {
        // The request is kept as a builder, so the Prebid fetch can add its keywords before
        // build() is called.
        props(reactViewGroup).request = PrebidCommon.buildAdRequest(requestOptions);
        propsChanged = true;
    }

    @ReactProp(name = "sizes")
    public void setSizes(ReactViewGroup reactViewGroup, ReadableArray sizes) {
        List<AdSize> validAdSizes = new ArrayList<>();
        // Only string entries are parsed; entries of any other type are skipped.
        for (Object o : sizes.toArrayList()) {
            if (o instanceof String) {
                validAdSizes.add(PrebidCommon.getAdSize((String) o, reactViewGroup));
            }
        }

        // The first parsed size is reported to JavaScript straight away, before any ad loads; with
        // two string entries, the event carries the first one's width and height.
        if (validAdSizes.size() > 0) {
            AdSize adSize = validAdSizes.get(0);
            WritableMap size = Arguments.createMap();
            size.putDouble("width", adSize.getWidth());
            size.putDouble("height", adSize.getHeight());

            this.sendEvent(reactViewGroup, EVENT_SIZE_CHANGE, size);
        }

        // An empty list is still stored, and requestAd then waits.
        props(reactViewGroup).sizes = validAdSizes;
        propsChanged = true;
    }

    @ReactProp(name = "prebidEnabled")
    public void setPrebidEnabled(ReactViewGroup reactViewGroup, boolean value) {
        props(reactViewGroup).prebidEnabled = value;
        propsChanged = true;
    }

    @ReactProp(name = "manualImpressionsEnabled")
    public void setManualImpressionsEnabled(ReactViewGroup reactViewGroup, boolean value) {
        props(reactViewGroup).manualImpressionsEnabled = value;
        propsChanged = true;
    }

    @Override
    public void onAfterUpdateTransaction(ReactViewGroup reactViewGroup) {
        super.onAfterUpdateTransaction(reactViewGroup);

        // The flag is cleared even when requestAd returns early, so a later batch has to change a
        // prop again to retry.
        if (propsChanged) {
            requestAd(reactViewGroup);
        }
        propsChanged = false;
    }

    @Override
    public void onDropViewInstance(ReactViewGroup reactViewGroup) {
        super.onDropViewInstance(reactViewGroup);

        // props() creates an entry if none exists, so this works for views that never received a
        // prop.
        ViewProps props = props(reactViewGroup);
        if (props.prebidEnabled && props.adUnit != null) {
            props.adUnit.stopAutoRefresh();
        }
        // The ad view is destroyed but not removed from the parent, which React is dropping
        // anyway.
        BaseAdView adView = getAdView(reactViewGroup);
        if (adView != null) {
            adView.destroy();
        }
    }

    ViewProps props(ReactViewGroup reactViewGroup) {
        // Entries are created lazily, so setters can run in any order for a new view.
        return viewProps.computeIfAbsent(reactViewGroup, view -> new ViewProps());
    }

    private BaseAdView initAdView(final ReactViewGroup reactViewGroup) {
        // The old ad view is destroyed and removed, so child 0 is always the ad view from the
        // latest request.
        BaseAdView previousAdView = getAdView(reactViewGroup);

        // Remove the previous AdView from parent
        if (previousAdView != null) {
            previousAdView.destroy();
            reactViewGroup.removeView(previousAdView);
        }
        AdManagerAdView adView = new AdManagerAdView(reactViewGroup.getContext());
        // This stops the ad's inner views from taking focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Set ad event listeners
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Adjust the position and size of the AdView to match the parent view
                int left = adView.getLeft();
                int top = adView.getTop();
                int width = reactViewGroup.getWidth();
                int height = reactViewGroup.getHeight();

                adView.measure(width, height);
                adView.layout(left, top, left + width, top + height);

                WritableMap size = Arguments.createMap();
                size.putDouble("width", PixelUtil.toDIPFromPixel(width));
                size.putDouble("height", PixelUtil.toDIPFromPixel(height));

                sendEvent(reactViewGroup, EVENT_AD_LOADED, size);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // PrebidCommon turns the numeric SDK error code into the event payload.
                int code = adError.getCode();
                WritableMap errorMap = PrebidCommon.errorCodeToMap(code);
                sendEvent(reactViewGroup, EVENT_AD_FAILED_TO_LOAD, errorMap);
            }

            @Override
            public void onAdOpened() {
                sendEvent(reactViewGroup, EVENT_AD_OPENED, null);
            }

            @Override
            public void onAdClosed() {
                sendEvent(reactViewGroup, EVENT_AD_CLOSED, null);
            }
        });

        if (adView instanceof AdManagerAdView) {
            // Custom app events from the ad pass their name and data to JavaScript; data may be
            // null.
            AppEventListener appEventListener = new AppEventListener() {
                @Override
                public void onAppEvent(String name, @Nullable String data) {
                    WritableMap event = Arguments.createMap();
                    event.putString("name", name);
                    event.putString("data", data);
                    sendEvent(reactViewGroup, EVENT_APP_EVENT, event);
                }
            };

            adView.setAppEventListener(appEventListener);
        }

        // The new ad view is added, so getAdView finds it, and then paused until a showAd command
        // resumes it.
        reactViewGroup.addView(adView);
        adView.pause();

        return adView;
    }

    @Nullable
    private BaseAdView getAdView(ReactViewGroup parent) {
        // getChildAt returns null when the view has no children, so this is null until the first
        // ad view is added.
        return (BaseAdView) parent.getChildAt(0);
    }

    private void requestAd(ReactViewGroup reactViewGroup) {
        ViewProps props = props(reactViewGroup);
        List<AdSize> sizes = props.sizes;
        AdManagerAdRequest.Builder request = props.request;
        // Let's wait till all the required properties are set
        if (sizes == null || sizes.isEmpty() || props.unitId == null || request == null || props.manualImpressionsEnabled == null || props.configId == null) {
            // configId is required even when prebidEnabled is false, although only the Prebid
            // branch uses it.
            return;
        }
        // The previous ad unit's auto refresh is stopped before it is replaced, so it cannot keep
        // fetching next to the new one.
        if (props.adUnit != null) {
            props.adUnit.stopAutoRefresh();
        }

        BannerBaseAdUnit.Parameters parameters;
        if (props.prebidEnabled) {
            parameters = new BannerBaseAdUnit.Parameters();
            // The bid request declares MRAID 2 support.
            parameters.setApi(Collections.singletonList(Signals.Api.MRAID_2));

            // The first size is the base size, and the loop then adds every size, that one
            // included; for sizes 300x250 and 320x50, the base is 300x250 and the additional sizes
            // are 300x250 and 320x50.
            props.adUnit = new BannerAdUnit(props.configId, sizes.get(0).getWidth(), sizes.get(0).getHeight());
            props.adUnit.setParameters(parameters);

            for (AdSize size : sizes) {
                props.adUnit.addAdditionalSize(size.getWidth(), size.getHeight());
            }
        }

        // Each accepted request builds a fresh ad view that replaces the previous one.
        BaseAdView adView = initAdView(reactViewGroup);
        adView.setAdUnitId(props.unitId);
        isFluid = false;

        if (adView instanceof AdManagerAdView) {
            // FLUID anywhere in the list takes precedence over all the other sizes.
            if (sizes.contains(AdSize.FLUID)) {
                isFluid = true;
                adView.setAdSize(AdSize.FLUID);
            } else {
                ((AdManagerAdView) adView).setAdSizes(sizes.toArray(new AdSize[0]));
            }

            // Only enabling is needed here, because the ad view is new on each request.
            if (props.manualImpressionsEnabled) {
                ((AdManagerAdView) adView).setManualImpressionsEnabled(true);
            }
        } else {
            adView.setAdSize(sizes.get(0));
        }

        // Auto refresh is set to 35 * 1000 = 35000 ms. The ad loads whatever resultCode the demand
        // fetch reports, so a failed auction still shows an ad. Its request is built after the
        // fetch has added the bid keywords to the builder.
        if (props.prebidEnabled) {
            props.adUnit.setAutoRefreshPeriodMillis(35 * 1000);
            props.adUnit.fetchDemand(request,
                    resultCode -> {
                        adView.loadAd(request.build());
                    }
            );
        } else {
            // Without Prebid, the request is built and loaded at once with no added keywords.
            adView.loadAd(request.build());
        }
    }

    private void presentAdInspector(final ReactViewGroup reactViewGroup) {
        // The inspector opens on the view's context; the close callback ignores any error.
        MobileAds.openAdInspector(reactViewGroup.getContext(), new OnAdInspectorClosedListener() {
            // Called when ad inspector is closed.
            @Override
            public void onAdInspectorClosed(@Nullable AdInspectorError error) {
            }
        });
    }

    private void sendEvent(ReactViewGroup reactViewGroup, String type, WritableMap payload) {
        // The payload is {type, ...payload fields}. For example, onAdLoaded sends type
        // "onAdLoaded" together with width and height, and receiveEvent delivers it to this view's
        // React tag as onNativeEvent.
        WritableMap event = Arguments.createMap();
        event.putString("type", type);
        if (payload != null) {
            event.merge(payload);
        }
        ((ThemedReactContext) reactViewGroup.getContext()).getJSModule(RCTEventEmitter.class)
                .receiveEvent(reactViewGroup.getId(), "onNativeEvent", event);
    }
}
