/*
 * Registers a native module with no methods of its own; getName and the ReactModule annotation
 * both read NAME, so the two registered names stay equal.
 */
package com.selrono;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Exposed to JavaScript as RNTakeoverModule.
 */
@ReactModule(name = TakeoverModule.NAME)
public class TakeoverModule extends ReactContextBaseJavaModule {
    public static final String NAME = "RNTakeoverModule";

    public TakeoverModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
