package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.telrarex.vkapp.util.CustomCachingGlideModule;
import com.telrarex.vkapp.util.ImageRequestManager;

import java.util.Collections;
import java.util.Set;

// Written by hand in place of the class Glide's annotation processor generates: it hands Glide
// the app's module (its cache sizes) and makes Glide.with(...) return an ImageRequestManager.
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final CustomCachingGlideModule appGlideModule = new CustomCachingGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return ImageRequestManager::new;
    }
}
