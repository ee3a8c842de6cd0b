package com.prisario.video.mode.image;

import android.content.Context;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.r.e1.q;
import com.bumptech.glide.load.r.f1.l;

public class AlbumGlideModule extends com.bumptech.glide.z.a_2 {
	@Override
	public void a(Context context, f_2 builder) {
		// 50 × 1024 × 1024 = 52,428,800; both builder calls get this same value.
		long cacheSize = 50 * 1024 * 1024;

		builder.a(new l(cacheSize));
		builder.a(new q(cacheSize));
	}
}
