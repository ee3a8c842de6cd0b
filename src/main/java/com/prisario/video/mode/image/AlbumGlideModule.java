/*
 * Sets Glide's in-memory resource cache and its bitmap pool to separate LRU stores of equal size.
 */
package com.prisario.video.mode.image;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class AlbumGlideModule extends com.bumptech.glide.module.AppGlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// 50 * 1024 * 1024 = 52,428,800 bytes, applied to each store separately.
		long cacheSize = 50 * 1024 * 1024;

		builder.setMemoryCache(new LruResourceCache(cacheSize));
		builder.setBitmapPool(new LruBitmapPool(cacheSize));
	}
}
