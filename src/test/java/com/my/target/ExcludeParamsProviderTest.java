package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.my.target.common.MyTargetPrivacy;
import com.my.target.core.models.sections.NativeAdSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExcludeParamsProviderTest {

    @Test
    public void addsExcludedBundlesUnlessConsentIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        AdSettings settings = new AdSettings("f");
        NativeAdSection.getExcludeCache().evictAll();
        MyTargetPrivacy.setUserConsent(true);
        assertFalse(ExcludeParamsProvider.create().getParams(settings, context).containsKey("exb"));

        NativeAdSection.getExcludeCache().put("com.a", "1");
        NativeAdSection.getExcludeCache().put("com.b", "2");
        assertEquals("com.a,com.b", ExcludeParamsProvider.create().getParams(settings, context).get("exb"));

        MyTargetPrivacy.setUserConsent(false);
        assertFalse(ExcludeParamsProvider.create().getParams(settings, context).containsKey("exb"));
    }
}
