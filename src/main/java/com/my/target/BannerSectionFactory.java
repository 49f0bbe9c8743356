/*
 * Builds the section factory for native banner sections by supplying a fixed set of providers.
 * BannerParser reads the response, BannerPreloader prepares the media and ExcludeParamsProvider
 * builds the request parameters.
 */
package com.my.target;

import android.support.annotation.NonNull;

import com.my.target.core.models.sections.NativeAdSection;

public final class BannerSectionFactory extends BaseSectionFactory<NativeAdSection> {

    private BannerSectionFactory(@NonNull AdSettings settings) {
        super(new DefaultProviders(), settings);
    }

    @NonNull
    public static BaseSectionFactory<NativeAdSection> newFactory(@NonNull AdSettings settings) {
        return new BannerSectionFactory(settings);
    }

    /**
     * Every create method here returns a new instance on each call.
     */
    private static final class DefaultProviders implements Providers<NativeAdSection> {

        @Override
        public final boolean isEnabled() {
            // These default providers always report themselves as not enabled.
            return false;
        }

        @NonNull
        @Override
        public final Parser<NativeAdSection> createParser() {
            return BannerParser.newParser();
        }

        @NonNull
        @Override
        public final Processor<NativeAdSection> createProcessor() {
            return BannerPreloader.create();
        }

        @NonNull
        @Override
        public final Params createParams() {
            return ExcludeParamsProvider.create();
        }
    }

    public interface SectionFactoryOptions extends Options {}
}
