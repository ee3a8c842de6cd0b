/*
 * Stand-in for the gift-wall SDK's entry (one promoted app). The SDK is not available and its
 * wall has no entries; see app.giftwall.GiftWallManager.
 */
package com.prisario.appwall;

public class GiftEntity {
    private String tag;
    private boolean installed;

    /** What the entry promotes, e.g. "veditorMaker" for the video editor. */
    public String getTag() {
        return tag;
    }

    public boolean isInstalled() {
        return installed;
    }
}
