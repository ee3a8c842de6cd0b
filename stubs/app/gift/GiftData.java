/*
 * Stand-in for the gift-wall SDK's data holder (the "hot apps" list). The SDK is not available;
 * see app.giftwall.GiftWallManager.
 */
package app.gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;

import app.giftfilter.GiftSelector;

public class GiftData {
    /** Told when the gift-wall entries change. */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /** The entry selector picks from the wall's entries; the wall has none here. */
    public GiftEntity findGift(GiftSelector selector) {
        return selector.select(new ArrayList<GiftEntity>());
    }
}
