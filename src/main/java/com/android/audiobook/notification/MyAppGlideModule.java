/*
 * Configures Glide for the whole app at startup, replacing its default disk cache with one of a
 * fixed size kept in the app's internal cache directory.
 */
package com.android.audiobook.notification;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Set disk cache size to 100 MB
        int diskCacheSizeBytes = 1024 * 1024 * 100;
        // 1024 * 1024 * 100 gives 104,857,600 bytes as the cache limit.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));
    }
}
