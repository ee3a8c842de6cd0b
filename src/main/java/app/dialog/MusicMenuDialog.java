/*
 * Shows the action menu for one song, in the context of the set it was opened from. newInstance
 * stores the song and set in the argument bundle under "music" and "set". readArguments is the
 * only place that fills the matching fields, and createMenuItems, addHeader and onMenuItemClick
 * all read those fields, so the arguments must be read before the menu is built. The header shows
 * the cover, title and artist, plus share and favorite buttons. Each menu item's id is its title
 * string resource; onMenuItemClick dismisses the dialog and then dispatches on that id to the
 * audio controller, an activity or a follow-up dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.dialog.builder.FavoriteAnimator;
import app.dialog.builder.MusicShareHelper;
import builder.DefaultMusicSetBuilder;
import app.image.CoverLoader;

import app.base.BaseMenuDialog;
import app.base.MenuItems.MenuItem2;
import app.base.MenuItemFactory.MenuItemBuilder;

import skin.SkinAttributes;

import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog extends BaseMenuDialog {

    /**
     * Set the song was listed in. Its id decides the last menu entry, and the remove action passes
     * it along.
     */
    private MusicSet set;

    private Music music;

    /**
     * Both values are stored as Parcelables, and the keys must match the ones readArguments reads
     * back.
     */
    public static MusicMenuDialog newInstance(Music music, MusicSet set) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List createMenuItems() {
        ArrayList<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        list.add(MenuItem2.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
        list.add(MenuItemBuilder.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, true));
        list.add(MenuItem2.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
        list.add(MenuItem2.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        list.add(MenuItem2.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        list.add(MenuItemBuilder.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
        list.add(MenuItem2.create(R.string.details, R.drawable.vector_menu_item_details));
        // The last entry depends on the set id. Ids -11 and -2 get "remove", any other id at or
        // below zero gets "delete from device", and positive ids get "remove from playlist". For
        // example, id 0 gives delete from device and id 5 gives remove from playlist.
        if (set.getId() == -11 || set.getId() == -2) {
            list.add(MenuItem2.create(R.string.remove, R.drawable.vector_menu_item_remove));
        } else if (set.getId() <= 0) {
            list.add(MenuItem2.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        } else {
            list.add(MenuItem2.create(R.string.remove_from_playlist, R.drawable.vector_menu_item_remove));
        }
        return list;
    }

    @Override
    protected void addHeader(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.addHeader(layoutInflater, linearLayout);
        layoutInflater.inflate(R.layout.dialog_bottom_music_title, linearLayout, true);
        // The layout was inflated with attach set to true, so its views are now children of
        // linearLayout and can be found through it.
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.bottom_image);
        TextView textView = (TextView) linearLayout.findViewById(R.id.bottom_main_text);
        TextView textView2 = (TextView) linearLayout.findViewById(R.id.bottom_extra_text);
        ImageView imageShare = (ImageView) linearLayout.findViewById(R.id.bottom_music_share);
        imageShare.setVisibility(View.VISIBLE);
        imageShare.setOnClickListener(view -> MusicShareHelper.shareMusic(activity, music));
        ImageView imageFavorite = (ImageView) linearLayout.findViewById(R.id.bottom_music_favorite);
        // The animation and the icon refresh run only when toggleFavorite returns true. When it
        // returns false, the icon keeps its previous selected state.
        imageFavorite.setOnClickListener(view -> {
            if (AudioController.getInstance().toggleFavorite(music)) {
                FavoriteAnimator.getInstance().play(view);
                imageFavorite.setSelected(music.isActive());
            }
        });
        CoverLoader.loadMusicCover(imageView, music, 9);
        textView.setText(music.getTitle());
        textView2.setText(music.getArtist());
        // The initial selected state of the favorite icon mirrors music.isActive(), the same value
        // the click handler reads after a toggle.
        imageFavorite.setSelected(music.isActive());
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem2) {
        // The dialog is dismissed before the id is checked, so it closes on every item, even one
        // that matches no branch.
        dismiss();
        if (menuItem2.getId() == R.string.play_next) {
            AudioController.getInstance().appendMusicToNext(music);
        } else if (menuItem2.getId() == R.string.add_to_queue) {
            AudioController.getInstance().appendMusic(music);
        } else if (menuItem2.getId() == R.string.add_to_list) {
            // Opening the playlist picker is skipped whenever ClickGuard.canClick() returns false.
            if (ClickGuard.canClick()) {
                ActivityPlaylistSelect.startWithMusic(activity, music);
            }
        } else if (menuItem2.getId() == R.string.audio_editor_title) {
            ActivityAudioEditor.startEditor(activity, music);
        } else if (menuItem2.getId() == R.string.dlg_ringtone) {
            // The ringtone dialog is shown through getParentFragmentManager(), while the other
            // dialogs here use the activity's dialog manager.
            CommonDialog.newInstance(6, new DefaultMusicSetBuilder().setMusic(music)).show(getParentFragmentManager(), null);
        } else if (menuItem2.getId() == R.string.change_cover) {
            // Here and in the branches below, the host activity must be a BMusicActivity to reach
            // its support fragment manager; any other host makes the cast throw
            // ClassCastException.
            ArtworkDialog.newInstance(ArtworkRequest.ofMusic(music)).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (menuItem2.getId() == R.string.details) {
            MusicDetailDialog
                    .newInstanceWithTitle(music, ((BMusicActivity) activity).getString(R.string.details))
                    .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (menuItem2.getId() == R.string.remove || menuItem2.getId() == R.string.remove_from_playlist) {
            // Both remove entries share this path and pass the song together with its set to
            // CommonDialog type 2. Delete from device passes only the song, with type 1.
            CommonDialog.newInstance(2, new DefaultMusicSetBuilder().setMusic(music).setMusicSet(set))
                    .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (menuItem2.getId() == R.string.delete_from_device) {
            CommonDialog.newInstance(1, new DefaultMusicSetBuilder().setMusic(music))
                    .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
        } else if (menuItem2.getId() == R.string.edit_tags) {
            ActivityEditTags.open(activity, music);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The keys match newInstance, and these fields must be set before any menu or header
        // method runs.
        set = bundle.getParcelable("set");
        music = bundle.getParcelable("music");
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttribute, Object object, View view) {
        return super.applySkin(skinAttribute, object, view);
    }
}
