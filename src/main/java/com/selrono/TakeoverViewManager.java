package com.selrono;

import javax.annotation.Nonnull;

/**
 * The takeover ad view: the same ad view as RNPrebidView under its own React name.
 */
public class TakeoverViewManager extends PrebidViewManager {
    private static final String REACT_CLASS = "RNTakeoverView";

    @Override
    @Nonnull
    public String getName() {
        return REACT_CLASS;
    }
}
