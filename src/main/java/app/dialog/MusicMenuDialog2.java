/*
 * Shows a menu dialog for one Music item. newInstance stores the track in the arguments Bundle,
 * and readArguments restores it into the music field. createMenuItems and addHeader then build the
 * item list and a header from that field. addHeader shows artwork, title, artist, a share button
 * and a favorite toggle. onMenuItemClick dismisses the dialog and routes the chosen item, by its
 * title string resource, to playlists, album or artist pages, tag editing, details, cover change,
 * ringtone, deletion or queue removal.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.FavoriteAnimator;
import app.dialog.builder.MusicShareHelper;

import app.audio.AudioController;

import data.AsyncRunner;
import data.MusicDataManager;

import image.ImageLoader;

import builder.DefaultMusicSetBuilder;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseMenuDialog;
import app.base.MenuItemFactory;
import app.base.MenuItems;

import util.ClickGuard;
import util.ToastUtil;

public class MusicMenuDialog2 extends BaseMenuDialog {
   /**
    * Set only by readArguments and read by every other method, so it must be filled before the
    * menu or header is built.
    */
   private Music music;
   
   public static MusicMenuDialog2 newInstance(Music music) {
      MusicMenuDialog2 dialog = new MusicMenuDialog2();
      Bundle bundle = new Bundle();
      // The key "music" must match the one readArguments reads.
      bundle.putParcelable("music", music);
      dialog.setArguments(bundle);
      return dialog;
   }
   
   @Override
   protected List createMenuItems() {
      // only stored music of media type 1 can be added to a playlist
      boolean hideAddToList = !(this.music.getMusicId() > 0 && this.music.getMediaType() == 1);
      ArrayList items = new ArrayList();
      if (!hideAddToList) {
         items.add(MenuItems.MenuItem2.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
      }

      // Album, artist, cover, tags, details, queue removal and delete always appear; with a
      // musicId of 0 or less, only add-to-list and ringtone are left out.
      items.add(MenuItems.MenuItem2.create(R.string.go_to_album, R.drawable.vector_menu_item_album));
      items.add(MenuItemFactory.MenuItemBuilder.create(R.string.go_to_artist, R.drawable.vector_menu_item_artist, true));
      // Ringtone needs a positive musicId, the same test that add-to-list also uses.
      if (this.music.getMusicId() > 0) {
         items.add(MenuItems.MenuItem2.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
      }

      items.add(MenuItems.MenuItem2.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
      items.add(MenuItemFactory.MenuItemBuilder.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
      items.add(MenuItems.MenuItem2.create(R.string.details, R.drawable.vector_menu_item_details));
      items.add(MenuItems.MenuItem2.create(R.string.remove_from_queue_2, R.drawable.vector_menu_item_remove));
      items.add(MenuItems.MenuItem2.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
      return items;
   }

   @Override
   protected void addHeader(LayoutInflater inflater, LinearLayout layout) {
      super.addHeader(inflater, layout);
      inflater.inflate(R.layout.dialog_bottom_music_title, layout, true);
      ImageView imageView = (ImageView)layout.findViewById(R.id.bottom_image);
      TextView mainText = (TextView)layout.findViewById(R.id.bottom_main_text);
      TextView extraText = (TextView)layout.findViewById(R.id.bottom_extra_text);
      ImageView shareView = (ImageView)layout.findViewById(R.id.bottom_music_share);
      shareView.setVisibility(View.VISIBLE);
      // Sharing is refused with a toast when AudioController reports an empty list, even though
      // only this track is passed to the share helper.
      shareView.setOnClickListener(v -> {
         if (AudioController.getInstance().getListSize() == 0) {
            ToastUtil.show(activity, R.string.list_is_empty);
         } else {
            MusicShareHelper.shareMusic(activity, music);
         }
      });
      ImageView favoriteView = (ImageView)layout.findViewById(R.id.bottom_music_favorite);
      favoriteView.setOnClickListener(v -> {
         // Only a true result from toggleFavorite plays the animation and re-reads the selected
         // state from music.isActive().
         if(AudioController.getInstance().toggleFavorite(music)) {
            FavoriteAnimator.getInstance().play(v);
            v.setSelected(music.isActive());
         }
      });
      ImageLoader.loadMusicArtwork(imageView, this.music, 9);
      mainText.setText(this.music.getTitle());
      extraText.setText(this.music.getArtist());
      // The favorite icon's first selected state comes from isActive, the same flag the click
      // handler re-reads.
      favoriteView.setSelected(this.music.isActive());
   }

   @Override
   protected void onMenuItemClick(MenuItems.MenuItem2 item) {
      // The dialog is dismissed before any action runs. The switch keys on the title resource, so
      // the ids here must match those used in createMenuItems.
      this.dismiss();
      switch(item.getTitleResId()) {
      case R.string.add_to_list:
         if(ClickGuard.canClick()) {
            ActivityPlaylistSelect.startWithMusic(activity, music);
         }
         return;
      case R.string.delete_from_device:
         // Delete and details open on the activity's fragment manager, which requires the host
         // activity to be a BMusicActivity; the cast throws otherwise.
         CommonDialog.newInstance(1, new DefaultMusicSetBuilder().setMusic(music))
               .show(((BMusicActivity)this.activity).getSupportFragmentManager(), (String)null);
         return;
      case R.string.details:
         MusicDetailDialog.newInstance(music).show(((BMusicActivity)this.activity).getSupportFragmentManager(), (String)null);
         return;
      case R.string.dlg_ringtone:
         // Unlike delete, the ringtone dialog uses the parent fragment manager.
         CommonDialog.newInstance(6, new DefaultMusicSetBuilder().setMusic(music))
               .show(this.getParentFragmentManager(), (String)null);
         return;
      case R.string.dlg_share_music:
         MusicShareHelper.shareMusic(activity, music);
         return;
      case R.string.edit_tags:
         ActivityEditTags.open(this.activity, this.music);
         return;
      case R.string.go_to_album:
         // set type -5: album
         AsyncRunner.execute(() -> {
            // The set lookup runs off the main thread through AsyncRunner, and the activity is
            // started back on the UI thread with runOnUiThread.
            final MusicSet set = MusicDataManager.getInstance().getMusicSet(-5, music.getAlbum());
            ((BMusicActivity)activity).runOnUiThread(() -> ActivityAlbumMusic.start(activity, set));
         });
         return;
      case R.string.go_to_artist:
         // set type -4: artist
         AsyncRunner.execute(() -> {
            final MusicSet set = MusicDataManager.getInstance().getMusicSet(-4, music.getArtist());
            ((BMusicActivity)activity).runOnUiThread(() -> ActivityAlbumMusic.start(activity, set));
         });
         return;
      case R.string.change_cover:
         ArtworkRequest request = ArtworkRequest.ofMusic(this.music);
         ArtworkDialog.newInstance(request).show(((BMusicActivity)this.activity).getSupportFragmentManager(), (String)null);
         return;
      case R.string.remove_from_queue_2:
         // Removal is handed to AudioController at once, with no confirmation dialog.
         AudioController.getInstance().removeMusic(this.music);
         return;
      default:
      }
   }

   @Override
   public void readArguments(Bundle bundle) {
      // Restores the track that newInstance saved under the same key.
      this.music = (Music)bundle.getParcelable("music");
   }
}
