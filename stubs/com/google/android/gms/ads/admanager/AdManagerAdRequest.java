/* Stand-in for Google Mobile Ads (not served): only the members this project calls. */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps what the builder was told; each custom targeting value is a String or a List of them. */
public class AdManagerAdRequest extends AdRequest {
    public final Map<String, Object> customTargeting;
    public final List<String> keywords;
    public final String contentUrl;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = builder.customTargeting;
        keywords = builder.keywords;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private final Map<String, Object> customTargeting = new LinkedHashMap<>();
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;

        public Builder addCustomTargeting(String key, Object value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
