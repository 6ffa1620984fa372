/* Stand-in for Prebid Mobile (not served). */
package org.prebid.mobile;

import java.util.List;

public abstract class BannerBaseAdUnit {
    private Parameters parameters;

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public static class Parameters {
        private List<Signals.Api> api;

        public void setApi(List<Signals.Api> api) {
            this.api = api;
        }

        public List<Signals.Api> getApi() {
            return api;
        }
    }
}
