/*
 * Registers this library's native pieces with React Native: two native modules (PrebidModule and
 * TakeoverModule) and two view managers (PrebidViewManager and TakeoverViewManager).
 */
package com.selrono;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class PrebidPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Creating PrebidModule here also initializes MobileAds, because its constructor does so.
        return Arrays.<NativeModule>asList(new PrebidModule(reactContext), new TakeoverModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new PrebidViewManager(),
                new TakeoverViewManager()
        );
    }
}
