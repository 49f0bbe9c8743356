package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.my.target.core.models.sections.NativeAdSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerParserTest {

    private static final String JSON = "{\"nativeads\":{\"banners\":[{\"image\":\"a\"},{\"image\":\"b\"},{\"image\":\"c\"}]}}";

    private static NativeAdSection parse(String json, int count) {
        AdSettings settings = new AdSettings("nativeads");
        settings.setBannersCount(count);
        return BannerParser.newParser().parse(json, new AdRequest(), null, settings, RuntimeEnvironment.getApplication());
    }

    @Test
    public void parsesNoMoreBannersThanTheSettingsAsk() {
        NativeAdSection section = parse(JSON, 2);
        assertEquals(2, section.getBannersCount());
        assertEquals("b", section.getBanners().get(1).getImage().getUrl());
        assertEquals(3, parse(JSON, 5).getBannersCount());
        assertEquals(1, parse(JSON, 0).getBannersCount());
    }

    @Test
    public void returnsNullWithoutBanners() {
        assertNull(parse("{\"nativeads\":", 1));
        assertNull(parse(JSON.replace("nativeads", "standard"), 1));
        assertNull(parse("{\"nativeads\":{}}", 1));
        assertNull(parse("{\"nativeads\":{\"banners\":[]}}", 1));
        assertNull(parse("{\"nativeads\":{\"banners\":[1,2]}}", 2));
    }
}
