/*
 * Adds an "exb" request parameter to the base parameters, listing the keys of the native section's
 * exclude cache. The list is left out when the user has explicitly withheld privacy consent.
 */
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;

import com.my.target.common.MyTargetPrivacy;
import com.my.target.core.models.sections.NativeAdSection;

import java.util.Map;

public final class ExcludeParamsProvider extends Params.ParamsProvider {

    private ExcludeParamsProvider() {
    }

    @NonNull
    public static ExcludeParamsProvider create() {
        return new ExcludeParamsProvider();
    }

    @NonNull
    @Override
    protected final Map<String, String> getParams(@NonNull AdSettings adSettings, @NonNull Context context) {
        Map<String, String> params = super.getParams(adSettings, context);

        // When consent is specified and denied, the base parameters are returned with no exclude
        // list.
        if (MyTargetPrivacy.isConsentSpecified() && !MyTargetPrivacy.isUserConsent()) {
            return params;
        }

        Map<String, String> excludes = NativeAdSection.getExcludeCache().snapshot();
        if (excludes != null && excludes.size() > 0) {
            StringBuilder sb = new StringBuilder();
            boolean comma = false;
            // Keys are joined with commas and no trailing separator, e.g. keys a, b and c give
            // "a,b,c"; a null or empty snapshot adds nothing.
            for (String bundle : excludes.keySet()) {
                if (comma) {
                    sb.append(",");
                } else {
                    comma = true;
                }
                sb.append(bundle);
            }

            String excludeParam = sb.toString();

            params.put("exb", excludeParam);
            Logger.log("Exclude list: " + excludeParam);
        }

        return params;
    }
}
