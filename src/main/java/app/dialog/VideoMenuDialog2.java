/*
 * Shows a bottom menu of actions for one video. The factory puts the item, its set and a menu type
 * into the Bundle, and the video list into ArgsStore. readArguments restores them, createMenuItems
 * builds rows by type, addHeader shows the thumbnail, title and date, and onMenuItemClick
 * dismisses and then runs the action that matches the row's string id. Types 1 and 3 build
 * identical lists, type 2 offers play, unhide, delete and info, and the hide or unhide rows appear
 * only when hiding is enabled. Cutting a video may first show a gift dialog before the cut screen
 * opens.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.video.activity.VideoCutActivity;

import app.giftfilter.GiftSelector;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import app.sleep.MediaPathHelper;
import app.sleep.PlayerManager;

import thumbnail.ThumbnailLoader;
import thumbnail.ThumbnailRequest;

import app.media.HideHelper;
import helper.MediaSetHelper;
import app.media.ShareHelper;

import mediautil.MediaItemUtil;

import app.base.BaseMenuDialog;
import app.base.MenuItems;

import app.util.ArgsStore;
import util.DateUtil;

import app.giftwall.GiftWallManager;

import app.giftdialog.GiftDialogHelper;

import app.video.DeleteDialog;
import app.video.SubtitleDialog;
import app.video.VideoActionHelper;
import app.video.VideoInfoDialog;

public class VideoMenuDialog2 extends BaseMenuDialog {

	private MediaItem mediaItem;
	private MediaSet mediaSet;
	private int menuType;
	/**
	 * Raw list passed through ArgsStore and handed to the player opener for play actions.
	 */
	private List videoList;
	private boolean hideEnabled;

	/**
	 * mediaItem and mediaSet must be Parcelable-capable for the Bundle; the list goes to ArgsStore
	 * instead.
	 */
	public static VideoMenuDialog2 newInstance(MediaSet mediaSet, List videoList, final MediaItem mediaItem, int menuType) {
		VideoMenuDialog2 dialog = new VideoMenuDialog2();
		Bundle bundle = new Bundle();
		bundle.putParcelable("music", mediaItem);
		bundle.putParcelable("set", mediaSet);
		bundle.putInt("menuType", menuType);
		ArgsStore.put("videoList", videoList);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void readArguments(Bundle bundle) {
		// Read once here and checked in createMenuItems to include or leave out the hide and
		// unhide rows.
		hideEnabled = MediaItemUtil.isHideEnabled();
		mediaItem = bundle.getParcelable("music");
		mediaSet = bundle.getParcelable("set");
		// A missing type falls back to 1.
		menuType = bundle.getInt("menuType", 1);
		videoList = (List) ArgsStore.get("videoList", true);
	}

	@Override
	protected List createMenuItems() {
		List items = new ArrayList<MenuItems.MenuItem2>();
		// Any type other than 1, 2 or 3 yields an empty menu.
		if (menuType == 1) {
			items.add(MenuItems.MenuItem2.create(R.string.video_play_2, R.drawable.video_vector_menu_play));
			items.add(MenuItems.MenuItem2.create(R.string.video_play_as_audio, R.drawable.video_vector_menu_as_audio));
			items.add(MenuItems.MenuItem2.create(R.string.video_rename, R.drawable.video_vector_menu_rename));
			items.add(MenuItems.MenuItem2.create(R.string.video_cut_video, R.drawable.video_vector_menu_trim));
			if (hideEnabled) {
				items.add(MenuItems.MenuItem2.create(R.string.video_hide_video, R.drawable.video_vector_menu_hide));
			}
			items.add(MenuItems.MenuItem2.create(R.string.video_subtitle, R.drawable.video_vector_subtitle));
			items.add(MenuItems.MenuItem2.create(R.string.video_share, R.drawable.video_vector_menu_share));
			items.add(MenuItems.MenuItem2.create(R.string.video_video_info, R.drawable.video_vector_menu_info));
			items.add(MenuItems.MenuItem2.create(R.string.delete, R.drawable.video_vector_menu_delete));
		} else if (menuType == 2) {
			items.add(MenuItems.MenuItem2.create(R.string.video_play_2, R.drawable.video_vector_menu_play));
			if (hideEnabled) {
				items.add(MenuItems.MenuItem2.create(R.string.video_clean_hide, R.drawable.video_vector_menu_unhide));
			}
			items.add(MenuItems.MenuItem2.create(R.string.delete, R.drawable.video_vector_menu_delete));
			items.add(MenuItems.MenuItem2.create(R.string.video_video_info, R.drawable.video_vector_menu_info));
		} else if (menuType == 3) {
			items.add(MenuItems.MenuItem2.create(R.string.video_play_2, R.drawable.video_vector_menu_play));
			items.add(MenuItems.MenuItem2.create(R.string.video_play_as_audio, R.drawable.video_vector_menu_as_audio));
			items.add(MenuItems.MenuItem2.create(R.string.video_rename, R.drawable.video_vector_menu_rename));
			items.add(MenuItems.MenuItem2.create(R.string.video_cut_video, R.drawable.video_vector_menu_trim));
			if (hideEnabled) {
				items.add(MenuItems.MenuItem2.create(R.string.video_hide_video, R.drawable.video_vector_menu_hide));
			}
			items.add(MenuItems.MenuItem2.create(R.string.video_subtitle, R.drawable.video_vector_subtitle));
			items.add(MenuItems.MenuItem2.create(R.string.video_share, R.drawable.video_vector_menu_share));
			items.add(MenuItems.MenuItem2.create(R.string.video_video_info, R.drawable.video_vector_menu_info));
			items.add(MenuItems.MenuItem2.create(R.string.delete, R.drawable.video_vector_menu_delete));
		}
		return items;
	}

	@Override
	protected void addHeader(LayoutInflater inflater, LinearLayout container) {
		super.addHeader(inflater, container);
		inflater.inflate(R.layout.dialog_bottom_music_title, container, true);
		ImageView image = (ImageView) container.findViewById(R.id.bottom_image);
		TextView title = (TextView) container.findViewById(R.id.bottom_main_text);
		TextView extraInfo = (TextView) container.findViewById(R.id.bottom_extra_text);
		container.findViewById(R.id.bottom_music_share).setVisibility(View.GONE);
		container.findViewById(R.id.bottom_music_favorite).setVisibility(View.GONE);
		// Falls back to the placeholder from MediaSetHelper when no thumbnail can be loaded.
		ThumbnailLoader.load(image, new ThumbnailRequest(mediaItem).setFallback(MediaSetHelper.getPlaceholder(false, false)));
		title.setText(mediaItem.getTitle());
		// Shows the item's date as year-month-day.
		extraInfo.setText(DateUtil.format(mediaItem.getDate(), "yyyy-MM-dd"));
	}

	@Override
	protected void onMenuItemClick(MenuItems.MenuItem2 menuItem) {
		dismiss();
		// Each row's id is its string resource, so the branches test the same constants
		// createMenuItems used as labels.
		if (menuItem.getId() == R.string.video_play_2) {
			// The current set is updated before the player opens so playback uses the list this
			// video came from.
			PlayerManager.getInstance().setCurrentMediaSet(MediaItemUtil.resolveMediaSet(mediaSet, mediaItem));
			VideoPlayOpener.doVideoItemClicked(activity, videoList, mediaItem);
		} else if (menuItem.getId() == R.string.video_play_as_audio) {
			PlayerManager.getInstance().setCurrentMediaSet(MediaItemUtil.resolveMediaSet(mediaSet, mediaItem));
			VideoPlayOpener.doVideoAsAudioClicked(activity, videoList, mediaItem);
		} else if (menuItem.getId() == R.string.video_rename) {
			VideoActionHelper.rename(activity, mediaItem);
		} else if (menuItem.getId() == R.string.video_cut_video) {
			// The action pauses any current playback before opening the cut screen, and
			// showGiftThenRun decides whether a gift dialog comes first.
			showGiftThenRun(activity, new Runnable() {
				@Override
				public void run() {
					if (PlayerManager.getInstance().isPlaying()) {
						PlayerManager.getInstance().pause();
					}
					VideoCutActivity.start(activity, mediaItem);
				}
			});
		} else if (menuItem.getId() == R.string.video_hide_video) {
			VideoActionHelper.hide(activity, mediaItem, 1, false);
		} else if (menuItem.getId() == R.string.video_subtitle) {
			// Casts the host to BMusicActivity for its support fragment manager; the dialog and
			// the delete and info dialogs below rely on that host type.
			SubtitleDialog.newInstance(mediaItem).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
		} else if (menuItem.getId() == R.string.delete) {
			DeleteDialog.newInstance(mediaItem, false).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
		} else if (menuItem.getId() == R.string.video_share) {
			ShareHelper.share(activity, mediaItem.getPath());
		} else if (menuItem.getId() == R.string.video_video_info) {
			// The info dialog's flag is true only for menu type 2.
			VideoInfoDialog.newInstance(mediaItem, menuType == 2).show(((BMusicActivity) activity).getSupportFragmentManager(), null);
		} else if (menuItem.getId() == R.string.video_clean_hide) {
			// Unhides by the item's path as resolved by MediaPathHelper.
			HideHelper.unhide(activity, MediaPathHelper.pathOf(mediaItem), 1);
		}
	}

	/**
	 * Looks for the first gift that is not installed and carries the "veditorMaker" tag; if one is
	 * found, GiftDialogHelper gets it along with the runner, otherwise the runner runs at once.
	 */
	private void showGiftThenRun(Activity activity, Runnable runner) {
		GiftEntity selected = GiftWallManager.getInstance().getWall().findGift(new GiftSelector() {
			@Override
			public GiftEntity select(List gifts) {
				// List order decides which gift wins; null means none matched.
				for (GiftEntity entity : (List<GiftEntity>) gifts) {
					if (!entity.isInstalled() && "veditorMaker".equals(entity.getTag())) {
						return entity;
					}
				}
				return null;
			}
		});
		if (selected != null) {
			GiftDialogHelper.show(activity, selected, runner);
		} else {
			runner.run();
		}
	}
}
