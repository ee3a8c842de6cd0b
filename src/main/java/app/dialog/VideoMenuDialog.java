/*
 * Shows a bottom menu for a video set with three actions: play, rename and delete. The MediaSet is
 * passed as a parcelable under "videoSet" and read back in readArguments. That read has to happen
 * before addHeader, because the header uses the set for its thumbnail and texts. Each click first
 * closes the menu, then acts on the item's id. For play, the items are loaded on TaskExecutor and
 * the result comes back to the main thread. There it either shows a toast for an empty list or
 * starts playback from the first item.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BMusicActivity;

import free.mediaplayer.mp3.audio.music.R;

import thumbnail.ThumbnailLoader;
import app.thumbnail.MediaSetThumbnail;

import java.util.ArrayList;
import java.util.List;

import helper.MediaSetHelper;

import loader.MediaLoader;

import app.sleep.PlayerManager;

import db.TaskExecutor;

import mediautil.MediaItemUtil;

import app.base.BaseMenuDialog;
import app.base.MenuItems.MenuItem2;

import util.MainHandler;
import util.ToastUtil;

import app.video.VideoActionHelper;
import app.video.VideoDeleteDialog;

public class VideoMenuDialog extends BaseMenuDialog {

  /**
   * Null until readArguments has run; addHeader and every menu action read it.
   */
  private MediaSet mediaSet;

  public static VideoMenuDialog newInstance(MediaSet videoSet) {
    VideoMenuDialog dialog = new VideoMenuDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("videoSet", videoSet);
    dialog.setArguments(bundle);
    return dialog;
  }

  @Override
  protected List<MenuItem2> createMenuItems() {
    List<MenuItem2> actions = new ArrayList<>();
    // onMenuItemClick compares getId() with these string resources, so each title resource also
    // serves as the item's id.
    actions.add(MenuItem2.create(R.string.video_play_2, R.drawable.video_vector_menu_play));
    actions.add(MenuItem2.create(R.string.video_rename, R.drawable.video_vector_menu_rename));
    actions.add(MenuItem2.create(R.string.delete, R.drawable.video_vector_menu_delete));

    return actions;
  }

  @Override
  protected void addHeader(LayoutInflater inflater, LinearLayout header) {
    // The base header is built first, then the title row is added to the same container.
    super.addHeader(inflater, header);
    inflater.inflate(R.layout.dialog_bottom_music_title, header, true);
    ImageView image = header.findViewById(R.id.bottom_image);
    TextView name = header.findViewById(R.id.bottom_main_text);
    TextView title = header.findViewById(R.id.bottom_extra_text);
    View share = header.findViewById(R.id.bottom_music_share);
    // The share and favorite controls in the shared title layout are hidden for video sets.
    share.setVisibility(View.GONE);
    View favorite = header.findViewById(R.id.bottom_music_favorite);
    favorite.setVisibility(View.GONE);
    ThumbnailLoader.load(
        image,
        new MediaSetThumbnail(mediaSet)
            .setOptions(MediaSetHelper.getThumbnailOptions(false, false)));
    name.setText(mediaSet.getName());
    title.setText(mediaSet.getDescription());
  }

  @Override
  protected void onMenuItemClick(MenuItem2 action) {
    dismiss();
    int id = action.getId();
    if (id == R.string.video_play_2) {
      // Loading runs off the main thread, and the result is posted back to the UI thread before
      // any views or toasts are touched.
      TaskExecutor.getInstance()
          .execute(
              new Runnable() {
                @Override
                public void run() {
                  final List<MediaItem> items =
                      MediaLoader.loadMediaItems(1, mediaSet, true);
                  MainHandler.getInstance()
                      .runOnUiThread(
                          new Runnable() {
                            @Override
                            public void run() {
                              if (items.isEmpty()) {
                                ToastUtil.show(activity, R.string.list_is_empty);
                              } else {
                                // The current media set is resolved from the set and its first
                                // item before the player opens, and playback starts at that first
                                // item.
                                PlayerManager.getInstance().setCurrentMediaSet(MediaItemUtil.resolveMediaSet(mediaSet, items.get(0)));
                                VideoPlayOpener.doVideoItemClicked(activity, items, items.get(0));
                              }
                            }
                          });
                }
              });
    } else if (id == R.string.video_rename) {
      VideoActionHelper.rename(activity, mediaSet);
    } else if (id == R.string.delete) {
      // The delete confirmation needs the activity's support fragment manager, so the host is cast
      // to BMusicActivity; no tag is given.
      VideoDeleteDialog.newInstance(mediaSet)
          .show(((BMusicActivity) activity).getSupportFragmentManager(), null);
    }
  }

  @Override
  public void readArguments(Bundle savedInstanceState) {
    // Reads back the set that newInstance stored under "videoSet".
    mediaSet = savedInstanceState.getParcelable("videoSet");
  }
}
