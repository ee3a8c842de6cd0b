package com.lb.library.cache;

import com.bumptech.glide.Glide;
import com.lb.library.AppManager;

/** The in-memory picture cache (the covers of the lists): freed when a cover-heavy screen closes. */
public final class CacheManager {

    private CacheManager() {
    }

    /** Frees the covers held in memory; they are loaded again from disk when next shown. */
    public static void release() {
        Glide.get(AppManager.getInstance().getContext()).clearMemory();
    }
}
