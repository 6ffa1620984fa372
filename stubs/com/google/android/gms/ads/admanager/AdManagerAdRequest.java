/* Stand-in for Google Mobile Ads (not served). */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {
    public final Map<String, Object> customTargeting = new LinkedHashMap<>();
    public final List<String> keywords = new ArrayList<>();
    public String contentUrl;

    public static class Builder {
        private final AdManagerAdRequest request = new AdManagerAdRequest();

        public Builder addCustomTargeting(String key, Object value) {
            request.customTargeting.put(key, value);
            return this;
        }

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            request.contentUrl = contentUrl;
            return this;
        }

        /**
         * Returns the builder's own request, so later builder calls still change it, whereas the
         * SDK builds a new request.
         */
        public AdManagerAdRequest build() {
            return request;
        }
    }
}
