package com.bumptech.glide;

import android.content.Context;

import com.prisario.video.mode.image.AlbumGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate for the app's AlbumGlideModule (the build runs
 * no processors): Glide finds this class by name at its first use and applies the module.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AlbumGlideModule appGlideModule = new AlbumGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
