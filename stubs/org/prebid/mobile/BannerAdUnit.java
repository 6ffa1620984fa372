/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

/** With no Prebid server, every demand fetch answers NO_BIDS. */
public class BannerAdUnit extends BannerBaseAdUnit {
    public final String configId;
    public final List<String> sizes = new ArrayList<>();
    public int autoRefreshPeriodMillis;
    public boolean autoRefreshStopped;

    public BannerAdUnit(String configId, int width, int height) {
        this.configId = configId;
        sizes.add(width + "x" + height);
    }

    public void addAdditionalSize(int width, int height) {
        sizes.add(width + "x" + height);
    }

    public void setAutoRefreshPeriodMillis(int periodMillis) {
        autoRefreshPeriodMillis = periodMillis;
    }

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        // Answers at once and ignores the ad object, whereas the SDK calls back after its server
        // replies.
        listener.onComplete(ResultCode.NO_BIDS);
    }

    public void stopAutoRefresh() {
        autoRefreshStopped = true;
    }
}
