/*
 * Stand-in for the gift-wall SDK's entry filter; see app.giftwall.GiftWallManager.
 */
package app.giftfilter;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/** Picks one entry of the wall, or null. */
public interface GiftSelector {
    GiftEntity select(List gifts);
}
