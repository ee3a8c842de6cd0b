/*
 * Stand-in for the gift-wall SDK's data holder (the "hot apps" list). The SDK is not available;
 * see app.giftwall.GiftWallManager.
 */
package app.gift;

public class GiftData {
    /** Told when the gift-wall entries change. */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
