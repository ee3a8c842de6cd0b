/*
 * Runs a swipeable pager of album covers for the play queue, kept in step with AudioController.
 * reloadMusics copies the queue into musicList, which the adapter uses to create and bind one
 * holder per page. setCurrentMusic and refreshPager move the pager to the playing song. Holders
 * read the shared fields currentMusic, effectMode and autoRotate when bound, so a change to any of
 * them is followed by rebinding every holder. currentMusic must be set before setPlayState,
 * setCoverBytes or any bind, since each calls equals on it.
 */
package app.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.viewpager.BasePagerAdapter;
import com.prisario.music.view.viewpager.BasePagerAdapter.PagerHolder;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;
import app.dialog.builder.MusicShareHelper;

import app.audio.MusicUtil;
import app.audio.AudioController;

import image.ImageLoader;
import app.artwork.AlbumArtHelper;
import albumart.AlbumArtResult;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PlayingAlbumPager implements ViewPager.OnPageChangeListener {
    private final ArrayList musicList = new ArrayList();
    private BaseActivity activity;
    private ViewPager viewPager;
    private Music currentMusic;
    private int effectMode;
    private ImageLoader albumCache;
    private PlayingPagerAdapter adapter;
    /**
     * Read once here, so a later change to this preference reaches only new instances.
     */
    private boolean autoRotate = MusicPreferences.getInstance().getBoolean("album_auto_rotate", true);
    private View.OnClickListener clickListener;

    public PlayingAlbumPager(BaseActivity activity, ViewPager viewPager, View.OnClickListener clickListener) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.clickListener = clickListener;
        // -1 means effects are off; otherwise this holds the chosen type, which refreshEffect
        // compares against.
        effectMode = MusicPreferences.getInstance().isEffectEnabled() ? MusicPreferences.getInstance().getEffectType() : -1;
        albumCache = MusicShareHelper.createImageLoader();
        // The pager shares this loader, and refreshPager cancels requests on it.
        viewPager.setCache(true, albumCache);
        adapter = new PlayingPagerAdapter(activity.getLayoutInflater());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
    }

    /**
     * Returns 0 when no entry matches, so an unknown song shows the first page.
     */
    private int findMusicIndex(Music music) {
        for (int i = 0; i < musicList.size(); i++) {
            if (MusicUtil.isSameMusic((Music) musicList.get(i), music)) {
                return i;
            }
        }
        return 0;
    }

    private void refreshPager() {
        int index = AudioController.getInstance().getPlayingIndex();
        // Search the list when the playing index is out of range or points at another song.
        if (index < 0 || index >= musicList.size() || !((Music) musicList.get(index)).equals(currentMusic)) {
            index = findMusicIndex(currentMusic);
        }
        viewPager.setCurrentItem(index, false);
        // Cancels whatever request albumCache tracks for each holder's view after the page jump.
        List holders = adapter.getHolders();
        for (int i = 0; i < holders.size(); i++) {
            albumCache.cancel(((PagerHolder) holders.get(i)).view);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position, boolean isPlayback) {
        // Only acts when isPlayback is set and the position is inside musicList; null is passed as
        // the first argument.
        if (isPlayback && !ListUtil.isOutOfBounds(musicList, position)) {
            AudioController.getInstance().playMusicInList(null, (Music) musicList.get(position));
        }
    }

    /**
     * Rebinds only when the mode actually changed.
     */
    public void refreshEffect() {
        int newEffectMode = MusicPreferences.getInstance().isEffectEnabled() ? MusicPreferences.getInstance().getEffectType() : -1;
        if (newEffectMode != effectMode) {
            effectMode = newEffectMode;
            for (PagerItemHolder holder : (List<PagerItemHolder>) adapter.getHolders()) {
                holder.bind(holder.music);
            }
        }
    }

    /**
     * Gives the bytes to the first holder showing currentMusic and leaves the others alone.
     */
    public void setCoverBytes(byte[] data) {
        for (PagerItemHolder holder : (List<PagerItemHolder>) adapter.getHolders()) {
            if (currentMusic.equals(holder.music)) {
                holder.effectView.setCoverBytes(data);
                return;
            }
        }
    }

    /**
     * A null argument is ignored. Every holder is rebound with its own music so that rotation and
     * play state are recomputed against the new current song.
     */
    public void setCurrentMusic(Music music) {
        if (music == null) return;
        currentMusic = music;
        refreshPager();
        for (PagerItemHolder holder : (List<PagerItemHolder>) adapter.getHolders()) {
            holder.bind(holder.music);
        }
    }

    /**
     * An empty queue is replaced by one default entry, so the pager always has a page for
     * findMusicIndex's fallback index 0.
     */
    public void reloadMusics() {
        musicList.clear();
        musicList.addAll(AudioController.getInstance().getMusicList(true));
        if (musicList.isEmpty()) {
            musicList.add(Music.createDefault());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            refreshPager();
        }
    }

    /**
     * Only the holder showing currentMusic rotates (when autoRotate is on) and animates. The
     * others are stopped explicitly.
     */
    public void setPlayState(boolean playing) {
        for (PagerItemHolder holder : (List<PagerItemHolder>) adapter.getHolders()) {
            boolean isCurrent = currentMusic.equals(holder.music);
            if (isCurrent) {
                holder.rotationalView.setRotateEnabled(autoRotate && playing);
                holder.effectView.setPlayState(playing);
            } else {
                holder.rotationalView.setRotateEnabled(false);
                holder.rotationalView.stopRotation();
                holder.effectView.setPlayState(false);
            }
        }
    }

    private class PlayingPagerAdapter extends BasePagerAdapter {
        private LayoutInflater inflater;

        PlayingPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void bindHolder(PagerHolder holder) {
            // The holder's position indexes musicList directly.
            Music music = (Music) musicList.get(holder.getPosition());
            ((PagerItemHolder) holder).bind(music);
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public PagerHolder createHolder(int position) {
            View view = inflater.inflate(R.layout.fragment_play_music_pager_item, null);
            return new PagerItemHolder(view);
        }

        /**
         * A holder is stale when the entry at its position is no longer the music it was bound to,
         * for example after a reload shifts the queue.
         */
        @Override
        public boolean isStale(PagerHolder holder) {
            PagerItemHolder item = (PagerItemHolder) holder;
            return !((Music) musicList.get(holder.getPosition())).equals(item.music);
        }
    }

    private class PagerItemHolder extends PagerHolder implements View.OnClickListener, View.OnLongClickListener {
        public Music music;
        private RotationalView rotationalView;
        private EffectView effectView;

        PagerItemHolder(View itemView) {
            super(itemView);
            rotationalView = (RotationalView) itemView.findViewById(R.id.music_play_pager_item_image);
            effectView = (EffectView) itemView.findViewById(R.id.music_play_pager_item_effectView);
            itemView.findViewById(R.id.item_play_pager).setOnClickListener(this);
            rotationalView.setOnLongClickListener(this);
            rotationalView.setOnClickListener(this);
            ThemeManager.getInstance().applySkin(itemView);
        }

        /**
         * Stores the music, derives the playing state from currentMusic and isPlaying, resets the
         * effect views, then starts an album-art load. That load's target draws either the cover
         * or a default image.
         */
        void bind(Music music) {
            this.music = music;
            boolean isCurrent = currentMusic.equals(music);
            boolean playing = isCurrent && AudioController.getInstance().isPlaying();
            rotationalView.setEffectMode(effectMode != -1);
            rotationalView.setRotateEnabled(autoRotate && playing);
            effectView.setEnabledDefaultColor(true);
            effectView.setEffectDrawable(effectMode);
            effectView.setPlayState(playing);
            AlbumArtHelper.load(activity, music, new CustomViewTarget<RotationalView, Object>(rotationalView) {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    applyCover((AlbumArtResult) resource, transition);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // The default image depends on whether effects are on; the shadow is turned
                    // off.
                    if (effectMode == -1) {
                        rotationalView.setImageDrawable(R.drawable.default_music_play_album_light);
                    } else {
                        rotationalView.setImageDrawable(R.drawable.default_music_play_album);
                    }
                    effectView.setEnabledDefaultColor(true);
                    effectView.setEffectDrawable(effectMode);
                    rotationalView.setShowShadow(false);
                }

                @Override
                public void onResourceLoading(Drawable placeholder) {
                    super.onResourceLoading(placeholder);
                    onLoadFailed(null);
                }

                @Override
                protected void onResourceCleared(Drawable placeholder) {
                    onLoadFailed(null);
                }

                // Shows the bitmap with a shadow and colours the effect view from the result
                // instead of its default colour.
                public void applyCover(AlbumArtResult albumArtResult, Transition transition) {
                    rotationalView.setImageDrawable(new BitmapDrawable(albumArtResult.getBitmap()));
                    effectView.setEnabledDefaultColor(false);
                    rotationalView.setShowShadow(true);
                    effectView.setColor(albumArtResult.getColor());
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Opens the save screen only when AlbumArtHelper reports a cover on the view.
            // Otherwise it returns false and leaves the long press unconsumed.
            if (AlbumArtHelper.hasCover(rotationalView)) {
                ActivityAlbumSave.start(activity, rotationalView, music);
                return true;
            }
            return false;
        }
    }
}
