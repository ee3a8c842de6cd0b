/*
 * Drives the pages of a looping view pager that shows one track per page with its cover, title and
 * artist line. The track list is set through setItems, each page holder reads its track by the
 * holder's position, and shouldRebind skips rebinding when the holder already shows the same track
 * id. Whether the artist line shows the artist or a swipe hint depends on three pieces of shared
 * state: the loop flag, the sliding preference and the page count. Clicking a page either goes to
 * an external listener or opens the playback screen.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.RecyclePagerAdapter;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;
import app.dialog.builder.MusicPreferences;
import app.image.CoverLoader;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ControlPagerAdapter extends RecyclePagerAdapter {
    /**
     * Tracks backing the pages; a two-track list is stored as a four-entry copy, any other list is
     * kept as given.
     */
    private List items;
    private LayoutInflater inflater;
    /**
     * Starts from the sliding-switch preference and can be changed later through setSlideHint.
     */
    private boolean slideHint;
    private View.OnClickListener clickListener;
    /**
     * Starts false, so the swipe hint stays off until setLoopEnabled(true) is called.
     */
    private boolean loopEnabled;

    public ControlPagerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.slideHint = MusicPreferences.getInstance().isSlidingSwitch();
    }

    /**
     * The hint needs looping on, the preference on and at least two pages; with one page there is
     * nothing to swipe to.
     */
    private boolean canSlide() {
        return this.loopEnabled && this.slideHint && getCount() > 1;
    }

    /**
     * Rewrites only the artist line of each live holder, which is enough after a change to the
     * hint flags.
     */
    private void refreshHolders() {
        for (Holder holder : (List<Holder>) getHolders()) {
            ((ControlPageHolder) holder).bindArtist(canSlide());
        }
    }

    /**
     * Fully rebinds every live holder with the track now at its position, for when track data
     * changed but the list did not.
     */
    public void refreshTitles() {
        for (Holder holder : (List<Holder>) getHolders()) {
            Holder page = holder;
            ((ControlPageHolder) page).bind((Music) this.items.get(page.getPosition()), canSlide());
        }
    }

    public void scrollToMusic(LoopViewPager viewPager, Music music) {
        // Searches the adapter's own list, so with a doubled two-track list the result is an index
        // into the four-entry copy.
        int index = MusicUtil.indexOf(this.items, music);
        // Moves only when the pager is not already on that page.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentPage(index, false);
        }
    }

    /**
     * For example [A, B] becomes [A, B, A, B], a new four-slot list, so the caller's list is not
     * changed.
     */
    public void setItems(List items) {
        // A list of two entries is repeated once
        if (ListUtil.getSize(items) == 2) {
            this.items = new ArrayList(4);
            this.items.addAll(items);
            this.items.addAll(items);
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSlideHint(boolean slideHint) {
        this.slideHint = slideHint;
        refreshHolders();
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
        refreshHolders();
    }

    @Override
    public int getCount() {
        return ListUtil.getSize(this.items);
    }

    @Override
    public boolean shouldRebind(Holder holder) {
        // Returns true when the holder has no track yet or its track id differs from the one now
        // at its position; the same id means the page can stay as it is.
        ControlPageHolder controlHolder = (ControlPageHolder) holder;
        Music music = (Music) this.items.get(holder.getPosition());
        Music currentMusic = controlHolder.music;
        return currentMusic == null || music.getMusicId() != currentMusic.getMusicId();
    }

    @Override
    public void onBindHolder(Holder holder) {
        Music music = (Music) this.items.get(holder.getPosition());
        ((ControlPageHolder) holder).bind(music, canSlide());
    }

    @Override
    public Holder onCreateHolder(int viewType) {
        // The layout is inflated without a parent, so its root takes no layout params from a
        // container.
        return new ControlPageHolder(this.inflater.inflate(R.layout.item_main_control_pager, null));
    }

    public Music getMusic(int position) {
        return (Music) this.items.get(position);
    }

    public boolean isSlideHint() {
        return this.slideHint;
    }

    /**
     * Holds one page's views and the track last bound to it, which shouldRebind reads.
     */
    private class ControlPageHolder extends Holder implements View.OnClickListener {
        ImageView coverView;
        MarqueeTextView titleView;
        MarqueeTextView artistView;
        Music music;

        ControlPageHolder(View itemView) {
            super(itemView);
            this.titleView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_title);
            this.artistView = (MarqueeTextView) itemView.findViewById(R.id.item_main_control_artist);
            this.coverView = (ImageView) itemView.findViewById(R.id.item_main_control_album);
            // Both text lines start with horizontal scrolling switched off.
            this.titleView.setHorizontalScrollable(false);
            this.artistView.setHorizontalScrollable(false);
            itemView.setOnClickListener(this);
        }

        /**
         * Loads the cover, sets the title, picks the artist line and then re-applies the current
         * skin to the whole page.
         */
        void bind(Music music, boolean slideEnabled) {
            this.music = music;
            CoverLoader.loadMusicCover(this.coverView, music);
            this.titleView.setText(music.getTitle());
            bindArtist(slideEnabled);
            ThemeManager.getInstance().applySkin(this.itemView);
        }

        void bindArtist(boolean slideEnabled) {
            if (slideEnabled) {
                this.artistView.setText(R.string.sliding_to_swtich);
            } else {
                // Before any track is bound, the fixed text "Artist" is shown.
                this.artistView.setText(this.music != null ? this.music.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View view) {
            // An external listener, when set, replaces the default action completely.
            if (ControlPagerAdapter.this.clickListener != null) {
                ControlPagerAdapter.this.clickListener.onClick(view);
                return;
            }
            // By default opens the playback screen and marks the launch as coming from the main
            // control.
            Intent intent = new Intent(view.getContext(), MusicPlayActivity.class);
            intent.putExtra("key_from_main_control", true);
            view.getContext().startActivity(intent);
        }
    }
}
