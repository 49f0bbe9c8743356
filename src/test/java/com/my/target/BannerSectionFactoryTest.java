package com.my.target;

import static org.junit.Assert.assertTrue;

import com.my.target.core.models.sections.NativeAdSection;

import org.junit.Test;

public class BannerSectionFactoryTest {

    @Test
    public void handsOutParserPreloaderAndParamsProvider() {
        BaseSectionFactory<NativeAdSection> factory = BannerSectionFactory.newFactory(new AdSettings("nativeads"));
        assertTrue(factory.getParser() instanceof BannerParser);
        assertTrue(factory.getProcessor() instanceof BannerPreloader);
        assertTrue(factory.getParams() instanceof ExcludeParamsProvider);
    }
}
