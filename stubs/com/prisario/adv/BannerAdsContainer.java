package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stands in for the ad SDK's banner container. No ads are loaded here; the container only keeps
 * whether the screen allows a banner and stays empty.
 */
public class BannerAdsContainer extends FrameLayout {
    private boolean adEnable = true;

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdEnable(boolean adEnable) {
        this.adEnable = adEnable;
    }
}
