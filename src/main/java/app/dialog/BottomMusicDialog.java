/*
 * Bottom-sheet menu for one song, with a header showing its artwork, title and artist, a volume
 * row, and actions for that song. `newInstance` packs the song into the fragment arguments and
 * `readArguments` restores it into `music`, which every action reads. While the view exists, the
 * dialog listens to `VolumeManager` and to the sleep timer in `AudioController`. Those callbacks
 * keep the seek bar, the mute icon and the sleep-timer row's extra text in step with playback
 * state. Most menu actions dismiss the sheet and hand off to another dialog or activity, after
 * checking that the play list is not empty.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import builder.DefaultMusicSetBuilder;

import app.billing.UiHelper;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;
import app.dialog.builder.MusicShareHelper;

import image.ArtworkLoader;

import app.audio.AudioController;
import app.audio.MusicUtil;
import player.VolumeManager;

import skin.SkinAttributes;

import app.base.BaseMenuDialog;
import app.base.MenuItemFactory;
import app.base.MenuItems;

import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomMusicDialog extends BaseMenuDialog
        implements VolumeManager.VolumeListener, AudioController.PlayerListener {
    /**
     * Stores the song under the key "music", the same key `readArguments` reads back, so the song
     * is held in the fragment's arguments rather than in a field.
     */
    public static BottomMusicDialog newInstance(Music music) {
        BottomMusicDialog bottomMusicDialog = new BottomMusicDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bottomMusicDialog.setArguments(bundle);
        return bottomMusicDialog;
    }

    /**
     * The one menu row whose extra text changes after creation, so it is kept to be updated and
     * refreshed from `onTimerStateChanged`.
     */
    private MenuItemFactory.MenuItemBuilder sleepTimerItem;
    private Music music;

    @Override
    protected List createMenuItems() {
        List items = new ArrayList();
        items.add(MenuItems.MenuItem2.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        items.add(MenuItems.MenuItem2.create(R.string.go_to_album, R.drawable.vector_menu_item_album));
        items.add(MenuItemFactory.MenuItemBuilder.create(R.string.go_to_artist, R.drawable.vector_menu_item_artist, true));
        // Created with an extra-text slot, which `onTimerStateChanged` fills with a countdown or
        // an end-of-timer label, or clears.
        sleepTimerItem = MenuItemFactory.MenuItemBuilder.createWithExtra(R.string.sleep_timer, R.drawable.vector_menu_item_sleep);
        items.add(sleepTimerItem);
        items.add(MenuItems.MenuItem2.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        items.add(MenuItems.MenuItem2.create(R.string.equalizer, R.drawable.vector_menu_item_equalizer));
        items.add(MenuItemFactory.MenuItemBuilder.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone, true));
        items.add(MenuItems.MenuItem2.create(R.string.hide_song, R.drawable.vector_menu_item_hide));
        items.add(MenuItems.MenuItem2.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        return items;
    }

    private SeekBar volumeSeekBar;
    private TextView volumeText;
    private ImageView volumeIcon;

    @Override
    protected void onCreateExtraView(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        // Inflates the volume row into the sheet's container and wires its icon, bar and label
        // before `onVolumeChanged` first syncs them.
        layoutInflater.inflate(R.layout.layout_bottom_menu_volume, linearLayout, true);
        volumeSeekBar = linearLayout.findViewById(R.id.dialog_seek_bar);
        volumeText = linearLayout.findViewById(R.id.dialog_volume_text);
        volumeIcon = linearLayout.findViewById(R.id.dialog_volume_icon);
        // The icon draws the volume image when unselected and the mute image when selected, so
        // selection doubles as the mute state.
        volumeIcon.setImageDrawable(ColorStateUtil.createSelectedDrawable(activity, new int[]{R.drawable.vector_bottom_menu_volume, R.drawable.vector_bottom_menu_mute}));
        // A tap flips the selected state first, then passes the new state to `setMuted`, so the
        // icon and the mute flag agree.
        volumeIcon.setOnClickListener(view -> {
            volumeIcon.setSelected(!volumeIcon.isSelected());
            VolumeManager.getInstance().setMuted(volumeIcon.isSelected());
        });
        // The bar's range matches the player volume's range, so progress values go straight to and
        // from `VolumeManager` with no scaling.
        volumeSeekBar.setMax(VolumeManager.getInstance().getMaxVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dialog dragging is switched off while the thumb is held and back on at release,
                // so a drag on the bar does not also move the sheet.
                BottomMusicDialog.this.setDragEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                BottomMusicDialog.this.setDragEnabled(true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes flagged by fromUser are written to VolumeManager. The percentage
                // label is refreshed for every change.
                if (fromUser) {
                    VolumeManager.getInstance().setVolume(progress);
                }
                // Converts progress to a whole percent of the maximum. For example, progress 7
                // with max 15 gives 7/15*100 = 46.67, which is truncated to "46%".
                volumeText.setText(((int) (((float) progress / seekBar.getMax()) * 100.0f)) + "%");
            }
        });
        // Seeds the bar and mute icon from the current volume before any listener callback
        // arrives.
        onVolumeChanged();
    }

    @Override
    protected void addHeader(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        // Adds the song's own header below whatever the base header holds. It dereferences
        // `music`, so `readArguments` must already have run.
        super.addHeader(layoutInflater, linearLayout);
        layoutInflater.inflate(R.layout.dialog_bottom_music_title, linearLayout, true);
        ImageView artworkView = linearLayout.findViewById(R.id.bottom_image);
        TextView titleView = linearLayout.findViewById(R.id.bottom_main_text);
        TextView artistView = linearLayout.findViewById(R.id.bottom_extra_text);
        ImageView detailsView = linearLayout.findViewById(R.id.bottom_music_favorite);
        ImageView shareView = linearLayout.findViewById(R.id.bottom_music_share);
        shareView.setVisibility(View.VISIBLE);
        // Share and details both dismiss first, then act only when the play list has entries, and
        // show a toast otherwise.
        shareView.setOnClickListener(view -> {
            dismiss();
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                MusicShareHelper.shareMusic(activity, music);
            }
        });
        detailsView.setImageResource(R.drawable.vector_menu_item_details);
        detailsView.setOnClickListener(view -> {
            dismiss();
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                MusicDetailDialog.newInstance(music).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
            }
        });
        ArtworkLoader.loadArtwork(artworkView, music, 9);
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
    }

    @Override
    protected void onMenuItemClick(MenuItems.MenuItem2 menuItem) {
        // The sheet is dismissed before dispatching. Each branch matches the clicked row by its
        // title string resource.
        dismiss();
        if (menuItem.getTitleRes() == R.string.sleep_timer) {
            SleepTimerDialog.newInstance().show(getParentFragmentManager(), null);
        } else if (menuItem.getTitleRes() == R.string.go_to_album) {
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            // The album set is looked up on a background runner, and the activity is then started
            // back on the UI thread through `runOnUiThread`.
            AsyncRunner.execute(() -> {
                MusicSet albumSet =
                        MusicDataManager.getInstance().getMusicSet(MusicSet.ALBUM, music.getAlbum());
                ((BMusicActivity) BottomMusicDialog.this.activity).runOnUiThread(
                        () -> ActivityAlbumMusic.start(BottomMusicDialog.this.activity, albumSet));
            });
        } else if (menuItem.getTitleRes() == R.string.go_to_artist) {
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            // Same pattern as the album branch, keyed by the song's artist.
            AsyncRunner.execute(() -> {
                MusicSet artistSet =
                        MusicDataManager.getInstance().getMusicSet(MusicSet.ARTIST, music.getArtist());
                ((BMusicActivity) activity).runOnUiThread(
                        () -> ActivityAlbumMusic.start(activity, artistSet));
            });
        } else if (menuItem.getTitleRes() == R.string.add_to_list) {
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            ActivityPlaylistSelect.startWithMusic(activity, music);
        } else if (menuItem.getTitleRes() == R.string.change_cover) {
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            ArtworkDialog.newInstance(ArtworkRequest.ofMusic(music))
                    .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (menuItem.getTitleRes() == R.string.dlg_ringtone) {
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            CommonDialog.newInstance(6, new DefaultMusicSetBuilder().setMusic(music))
                    .show(getParentFragmentManager(), null);
        } else if (menuItem.getTitleRes() == R.string.hide_song) {
            // Hiding runs entirely on the background runner and, unlike most other actions, has no
            // empty-list check.
            AsyncRunner.execute(() -> {
                MusicDataManager.getInstance().setMusicHidden(music, true);
                // Drop every queued entry of the hidden song
                List musicList = AudioController.getInstance().getMusicList(true);
                ArrayList hiddenEntries = new ArrayList();
                for (int i = 0; i < musicList.size(); i++) {
                    // Matches by music id, not by object, so every queued copy of the song is
                    // collected, duplicates included.
                    if (((Music) musicList.get(i)).getMusicId() == music.getMusicId()) {
                        hiddenEntries.add(musicList.get(i));
                    }
                }
                // Passes the collected entries, possibly an empty list, to the player in one call.
                AudioController.getInstance().onMusicsHidden(hiddenEntries);
                UiHelper.showHiddenFoldersTip(activity);
            });
        } else if (menuItem.getTitleRes() == R.string.delete_from_device) {
            if (AudioController.getInstance().getListSize() == 0) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            CommonDialog.newInstance(1, new DefaultMusicSetBuilder().setMusic(music))
                    .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (menuItem.getTitleRes() == R.string.equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads back the song stored by `newInstance`, and must run before the header or any
        // action uses `music`.
        music = bundle.getParcelable("music");
    }

    @Override
    public void onTimerStateChanged(int state, long remaining) {
        // Picks the sleep row's extra text from the timer state: remaining time while counting, a
        // stop or exit label while waiting for the song to end, chosen by whether the after-timer
        // operation is 0, or none when finished. Any other state keeps the old text.
        if (state == AudioController.SLEEP_COUNTING) {
            sleepTimerItem.setExtraText(MusicUtil.formatTime(remaining));
        } else if (state == AudioController.SLEEP_WAIT_SONG_END) {
            sleepTimerItem.setExtraText(MusicPreferences.getInstance().getAfterTimerOperation() == 0 ? ((BMusicActivity) activity).getString(R.string.sleep_end_stop) : ((BMusicActivity) activity).getString(R.string.sleep_end_exit));
        } else if (state == AudioController.SLEEP_FINISHED) {
            sleepTimerItem.setExtraText(null);
        }
        // Redraws the row in every case, so a cleared or unchanged text is also shown.
        refreshMenuItem(sleepTimerItem);
    }

    @Override
    public void onVolumeChanged() {
        // A volume of 0 marks the icon as selected, showing the mute image.
        int volume = VolumeManager.getInstance().getVolume();
        volumeIcon.setSelected(volume == 0);
        // The bar is written only when it differs from the volume, and `onProgressChanged` skips
        // saving changes not flagged `fromUser`, so this sync does not loop back into
        // `VolumeManager`.
        if (volumeSeekBar.getProgress() != volume) {
            volumeSeekBar.setProgress(volume);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters both listeners added in `onViewCreated`, so no callback touches the removed
        // views.
        VolumeManager.getInstance().removeListener(this);
        AudioController.getInstance().removeSleepListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Registers for volume and sleep-timer changes once the view exists, then pushes the
        // current timer state once, because no callback fires for a state that is already running.
        VolumeManager.getInstance().addListener(this);
        AudioController.getInstance().addSleepListener(this);
        onTimerStateChanged(AudioController.getInstance().getSleepTimerState(), AudioController.getInstance().getRemainingTime());
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Tags are matched by string. Handled tags return true, `dialogDivider` is handled in the
        // last branch, and any other tag falls through to the base class.
        if ("dialogVolumeIcon".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinAttributes.getIconColor()));
            ViewUtil.setBackground(view, DrawableUtils.createSelector(0, skinAttributes.getPressedColor()));
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            // The bar's progress drawable uses an 8 dp corner radius and a track colour chosen by
            // light or dark theme, with the theme colour for progress and thumb.
            int radius = DensityUtils.dp2px(view.getContext(), 8.0f);
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(skinAttributes.isLightTheme() ? 687865856 : 872415231, skinAttributes.getThemeColor(), radius));
            ((SeekBar) view).setThumbColor(skinAttributes.getThemeColor());
            return true;
        } else if ("dialogVolumeText".equals(tag)) {
            ((TextView) view).setTextColor(skinAttributes.getTextColor());
            return true;
        } else if (!"dialogDivider".equals(tag)) {
            return super.applySkin(skinAttributes, tag, view);
        } else {
            view.setBackgroundColor(skinAttributes.isLightTheme() ? 218103808 : 234881023);
            return true;
        }
    }
}
