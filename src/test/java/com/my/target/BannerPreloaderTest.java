package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.target.common.models.ImageData;
import com.my.target.core.models.banners.NativeAdBanner;
import com.my.target.core.models.sections.NativeAdSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerPreloaderTest {

    private static List<NativeAdBanner> preload(boolean autoLoad) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad.png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String json = ("{\"f\":{\"banners\":[{\"image\":\"$\",\"icon\":\"$\",\"cards\":[{\"image\":\"$\"}],"
                + "\"adChoices\":{\"icon\":\"$\"},\"video\":{\"url\":\"$\",\"cacheable\":true}},"
                + "{\"video\":{\"url\":\"$\",\"cacheable\":false}}]}}").replace("$", file.toURI().toString());
        AdSettings settings = new AdSettings("f");
        settings.setBannersCount(2);
        settings.setAutoLoadImages(autoLoad);
        settings.setAutoLoadVideo(autoLoad);
        NativeAdSection section = BannerParser.newParser().parse(json, new AdRequest(), null, settings, RuntimeEnvironment.getApplication());
        return ((NativeAdSection) BannerPreloader.create().process(section, settings, RuntimeEnvironment.getApplication())).getBanners();
    }

    private static List<ImageData> images(NativeAdBanner banner) {
        return Arrays.asList(banner.getImage(), banner.getIcon(), banner.getNativeAdCards().get(0).getImage(), banner.getAdChoices().getIcon());
    }

    @Test
    public void cachesImagesAndCacheableVideoWhenAutoLoading() throws Exception {
        List<NativeAdBanner> banners = preload(true);
        for (ImageData image : images(banners.get(0))) {
            assertTrue(image.isUseCache());
            assertEquals(3, new File(image.getData()).length());
        }
        assertEquals(3, new File(banners.get(0).getVideoBanner().getMediaData().getData()).length());
        assertNull(banners.get(1).getVideoBanner().getMediaData().getData());

        banners = preload(false);
        for (ImageData image : images(banners.get(0))) {
            assertTrue(image.isUseCache());
            assertNull(image.getData());
        }
        assertNull(banners.get(0).getVideoBanner().getMediaData().getData());
    }
}
