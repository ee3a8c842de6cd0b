package app.dialog.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;
import skin.SkinAttributes;

/**
 * Maps a list screen's adapter positions to item indexes: headerCount rows come before the items
 * (the shuffle/sort row), footerCount rows after them. The native banner row of the original ad
 * SDK is never placed: its stand-in delivers no ad, so isAd is always false.
 */
public class MusicPositionHelper {
    private final Context context;
    /** Whether the screen would take a native banner (set by the screen; no ad arrives here). */
    private boolean adsAllowed;
    private boolean allSongs;
    private int headerCount;
    private int footerCount;

    public MusicPositionHelper(Context context, boolean adsAllowed) {
        this.context = context;
        this.adsAllowed = adsAllowed;
    }

    /** The screen shows all tracks (its banner would sit lower in the list). */
    public void setAllSongs(boolean allSongs) {
        this.allSongs = allSongs;
    }

    public void setHeaderCount(int count) {
        this.headerCount = count;
    }

    /** Rows before the items (the folder list's name for them). */
    public void setFooterSize(int count) {
        setHeaderCount(count);
    }

    /** Rows after the items. */
    public void setBannerSize(int count) {
        this.footerCount = count;
    }

    public void setHeaderSize(boolean adsAllowed) {
        this.adsAllowed = adsAllowed;
    }

    /** Adapter rows for itemCount items: none at all when there are no items. */
    public int getItemCount(int itemCount) {
        return itemCount <= 0 ? 0 : headerCount + itemCount + footerCount;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerCount;
    }

    public boolean isBanner(int position) {
        return isHeader(position);
    }

    public boolean isFooter(int position, int itemCount) {
        return footerCount > 0 && position >= headerCount + itemCount;
    }

    /** Native banner row; the ad SDK stand-in never fills one. */
    public boolean isAd(int position) {
        return false;
    }

    /** Item index of an adapter position; out of range for header and footer rows. */
    public int getMusicIndex(int position) {
        return position - headerCount;
    }

    public int getSetPosition(int position) {
        return getMusicIndex(position);
    }

    /** Adapter position of an item index; -1 stays -1. */
    public int getListPosition(int index) {
        return index < 0 ? -1 : index + headerCount;
    }

    /** A full-width container for a banner row, holding the given layout. */
    public View inflateAdView(int layoutId) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutId, frame, true);
        return frame;
    }

    public View createNativeBanner(int layoutId) {
        return inflateAdView(layoutId);
    }

    /** Forgets the rows when the screen's view goes. */
    public void release() {
        headerCount = 0;
        footerCount = 0;
    }

    public void clear() {
        release();
    }

    /** Holder of a banner row, painted with the current skin. */
    public static class NativeBannerHolder extends RecyclerView.ViewHolder {
        public NativeBannerHolder(View itemView) {
            super(itemView);
        }

        public void bind(SkinAttributes skin) {
            ThemeManager.getInstance().applySkin(itemView, skin, null);
        }
    }
}
