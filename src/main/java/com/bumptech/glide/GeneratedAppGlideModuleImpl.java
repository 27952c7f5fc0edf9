/*
 * Every configuration hook delegates to the one MyAppGlideModule instance that this object holds.
 * The factory is the point where Glide gets its request managers.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zallemex.commonutils.glide.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

import app.util.ImageRequests;

/**
 * Registers the app's Glide module, which Glide looks up under this name, and has Glide hand out
 * the app's request managers (ImageRequests).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once with this object; the options, components and manifest hooks all use this same
     * instance.
     */
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // The app module decides whether Glide also reads modules declared in the manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set keeps every discovered module in the registration.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Each call builds a new manager bound to the given lifecycle and tree node, so
                // Glide's retriever decides when one is made.
                return new ImageRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
