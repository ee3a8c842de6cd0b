/*
 * Shows the tracks of a music set built with id -15 and lets the user select them, then either
 * restore them or delete their source files after a confirmation dialog. Loading runs through
 * loadData, which asks MusicDataManager for the set's list, and onDataLoaded, which expects that
 * list as its result and fills the adapter. The adapter reports selection changes back through
 * onSelectedCountChanged, which drives the toolbar title and the select-all icon. Restoring writes
 * a new media type to the database on AsyncRunner. Deleting hands the files to FileDeleter and
 * updates the database from its callback. Each ends by telling AudioController the queue changed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.AsyncRunner;
import data.MusicDataManager;

import app.audio.AudioController;

import java.util.ArrayList;
import java.util.List;

import filedelete.DeleteTarget;
import filedelete.FileDeleter;

import fileop.FileOperation;
import fileop.OperationItem;

import free.mediaplayer.mp3.audio.music.R;

import util.ViewUtil;
import util.ClickGuard;
import util.DrawableUtils;
import util.ToastUtil;
import util.StatusBarUtil;
import util.ColorStateUtil;
import util.DebugConfig;

import app.ui.EmptyStateView;

import app.adapter.MusicEditAdapter;
import app.adapter.SelectionCountListener;

import app.theme.DividerStyles;

import app.dialog.builder.DialogBuilders;

import dialog.DialogHelper;
import dialog.MessageDialog;

import loading.LoadingDialog;

import skin.SkinAttributes;
import skin.ThemeColors;
import app.theme.ThemeManager;

public class ActivityDeletedMusic extends BaseActivity implements SelectionCountListener, View.OnClickListener {

   /**
    * Created in initData before initView runs, because the adapter built in initView and every
    * later load are bound to this same set.
    */
   private MusicSet recentMusicSet;
   private ImageView selectAllView;
   private MusicEditAdapter musicAdapter;
   private MusicRecyclerView recyclerView;
   private EmptyStateView emptyView;
   private View bottomLayout;
   private Toolbar toolbar;

   @Override
   protected int getLayoutId() {
      return R.layout.activity_deleted_music;
   }

   @Override
   protected boolean initData(Bundle savedInstanceState) {
      recentMusicSet = new MusicSet(-15);
      return super.initData(savedInstanceState);
   }

   @Override
   public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
      if ("selectAll".equals(tag)) {
         // When accent and theme colors are equal, the select-all tint is built from the two text
         // colors. Otherwise it pairs the secondary text color with the theme color.
         ColorStateList colorStateList = skinAttributes.getAccentColor() == skinAttributes.getThemeColor() ? ColorStateUtil.createSelectedColors(skinAttributes.getTextColor(), skinAttributes.getSecondaryTextColor()) : ColorStateUtil.createSelectedColors(skinAttributes.getSecondaryTextColor(), skinAttributes.getThemeColor());
         ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
         return true;
      } else if ("deleteButton".equals(tag)) {
         if (view instanceof TextView) {
            ((TextView) view).setTextColor(skinAttributes.isLight() ? 0xDE000000 : 0xCCFFFFFF);
            ViewUtil.setBackground(view, DrawableUtils.createRoundRipple(skinAttributes.isLight() ? 0x0D000000 : 0x0DFFFFFF, ThemeColors.getPressedColor(skinAttributes.isLight()), 1000.0F));
         }
         return true;
      } else if ("restoreButton".equals(tag)) {
         if (view instanceof TextView) {
            ((TextView) view).setTextColor(0xFFFFFFFF);
            // The restore button always has white text on a theme-color fill, with the pressed
            // color taken as for a dark skin.
            ViewUtil.setBackground(view, DrawableUtils.createRoundRipple(skinAttributes.getThemeColor(), ThemeColors.getPressedColor(false), 1000.0F));
         }
         return true;
      }
      return super.applySkin(skinAttributes, tag, view);
   }

   @Override
   protected Object loadData(Object param) {
      return MusicDataManager.getInstance().getMusicList(recentMusicSet);
   }

   @Override
   protected void onDataLoaded(Object param, Object result) {
      // The cast holds because loadData returns MusicDataManager's list for recentMusicSet.
      List<Music> musicList = (List<Music>) result;
      musicAdapter.setMusics(musicList);
      // The decision uses the adapter's item count after setMusics, not the raw list. An empty
      // result hides select-all and the bottom action bar, so no actions are offered on nothing.
      if (musicAdapter.getItemCount() == 0) {
         emptyView.show();
         selectAllView.setVisibility(View.GONE);
         bottomLayout.setVisibility(View.GONE);
      } else {
         emptyView.hide();
         selectAllView.setVisibility(View.VISIBLE);
         bottomLayout.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onSelectedCountChanged(int count) {
      // Select-all shows as selected only when at least one item exists and every item is
      // selected. For example, with 5 items, a count of 5 selects it, while 4, or 0 of 0, clears
      // it.
      selectAllView.setSelected(count > 0 && count == musicAdapter.getItemCount());
      // A count of 0 restores the plain screen title, 1 uses the singular string and anything
      // larger uses the plural one, each formatted with the count.
      if (count == 0) {
         toolbar.setTitle(R.string.recently_removed);
      } else if (count == 1) {
         toolbar.setTitle(getString(R.string.select_music, count));
      } else {
         toolbar.setTitle(getString(R.string.select_musics, count));
      }
   }

   @Override
   public void onThemeChanged(SkinAttributes skinAttributes) {
      super.onThemeChanged(skinAttributes);
      // The list divider is re-registered with ThemeManager after the base class applies the new
      // skin.
      ThemeManager.getInstance().setViewAttribute(recyclerView, DividerStyles.LIST_DIVIDER, "TAG_RECYCLER_DIVIDER");
   }

   @Override
   protected void initView(View rootView, Bundle savedInstanceState) {
      StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));
      toolbar = rootView.findViewById(R.id.toolbar);
      toolbar.setNavigationIcon(R.drawable.vector_menu_back);
      toolbar.setTitle(R.string.recently_removed);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onBackPressed();
         }
      });

      // The inflated view is inflated without a parent and gets its Toolbar layout params only
      // when added, centred vertically at the end of the toolbar. The field keeps the inner icon,
      // not this container.
      View selectAllView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
      Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
      toolbar.addView(selectAllView, layoutParams);
      this.selectAllView = selectAllView.findViewById(R.id.main_info_selectall);
      this.selectAllView.setOnClickListener(this);

      recyclerView = findViewById(R.id.recyclerview);
      recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
      musicAdapter = new MusicEditAdapter(recyclerView, getLayoutInflater(), recentMusicSet, false);
      musicAdapter.setSelectionListener(this);
      recyclerView.setAdapter(musicAdapter);

      // The empty state is attached to the list and the ViewStub. Its text is set once here and
      // shown or hidden by onDataLoaded.
      emptyView = new EmptyStateView(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
      emptyView.setEmptyText(getString(R.string.no_music_removed));

      findViewById(R.id.restore_deleted_music).setOnClickListener(this);

      findViewById(R.id.delete_source_file).setOnClickListener(this);
      bottomLayout = findViewById(R.id.bottom_layout);
      // Starts the first load, and must stay last: onDataLoaded touches the adapter, emptyView,
      // selectAllView and bottomLayout, which are all assigned above.
      onMusicListChanged();
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.restore_deleted_music) {
         // The selection is copied into a new list before being handed to the restore work, so
         // later selection changes in the adapter do not alter what is being processed.
         final ArrayList<Music> selectedMusics = new ArrayList<>(musicAdapter.getSelectedMusics());
         if (selectedMusics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
         }
         restoreMusic(selectedMusics);
      } else if (id == R.id.delete_source_file) {
         final ArrayList<Music> selectedMusics = new ArrayList<>(musicAdapter.getSelectedMusics());
         if (selectedMusics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
         }
         // The confirmation dialog opens only when ClickGuard.allowClick returns true. An empty
         // selection has already been rejected with a toast.
         if (ClickGuard.allowClick()) {
            showDeleteConfirm(selectedMusics);
         }
      } else if (id == R.id.main_info_selectall) {
         // With no items, the toggle is ignored so the icon cannot show as selected on an empty
         // list.
         if (musicAdapter.getItemCount() == 0) {
            return;
         }
         // The icon's selected state is flipped first and then passed to the adapter, so the
         // adapter selects all items or clears them to match.
         v.setSelected(!v.isSelected());
         musicAdapter.selectAll(v.isSelected());
      }
   }

   /**
    * The media type is set to 1 on the UI thread before the database write starts. updateMusics
    * then runs on AsyncRunner, and the follow-up UI work is posted back with runOnUiThread. The
    * waiting dialog stays up until that posted block runs.
    */
   private void restoreMusic(final List musics) {
      showWaiting();
      for (Object music : musics) {
         ((Music) music).setMediaType(1);
      }
      AsyncRunner.execute(new Runnable() {
         @Override
         public void run() {
            MusicDataManager.getInstance().updateMusics(musics);
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  dismissWaiting();
                  ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                  AudioController.getInstance().notifyQueueUpdated();
                  clearSelection();
               }
            });
         }
      });

   }

   /**
    * The positive button dismisses the dialog through DialogHelper before deleteSourceFiles opens
    * its own loading dialog. Cancel just closes the dialog.
    */
   private void showDeleteConfirm(final ArrayList musics) {
      MessageDialog.Builder builder = DialogBuilders.createBuilder(this);
      builder.title = getString(R.string.delete);
      builder.message = getString(R.string.delete_musics);
      builder.positiveText = getString(R.string.delete);
      builder.negativeText = getString(R.string.cancel);
      builder.positiveListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            DialogHelper.dismiss();
            deleteSourceFiles(musics);
         }
      };
      MessageDialog.show(this, builder);
   }

   /**
    * FileDeleter takes two callbacks. The first receives the deleted items, each an OperationItem
    * whose data is a DeleteTarget wrapping the Music. The ResultCallback receives the count of
    * deleted files.
    */
   private void deleteSourceFiles(List musics) {
      showWaiting();
      FileDeleter.delete(musics, deleted -> {
         // Updates the media type of the deleted files in the database
         ArrayList<Music> items = new ArrayList<>();
         for (Object item : deleted) {
            Music music = ((DeleteTarget) ((OperationItem) item).getData()).getMusic();
            // Only tracks whose media type is 0 are switched to 2 and written. Tracks already
            // carrying another type are left out of the update.
            if (music.getMediaType() == 0) {
               music.setMediaType(2);
               items.add(music);
            }
         }
         MusicDataManager.getInstance().updateMusics(items);
      }, new FileOperation.ResultCallback() {
         @Override
         public void onResult(List untreated, int deletedCount) {
            dismissWaiting();
            // The loading dialog is closed on every result. The queue is notified only when at
            // least one file was deleted.
            if (deletedCount > 0) {
               if (DebugConfig.DEBUG) {
                  Log.e("ActivityDeletedMusic", "onResult:" + deletedCount);
               }
               AudioController.getInstance().notifyQueueUpdated();
            }
         }
      });
   }

   /**
    * Every list change reloads the whole set through the base class's load path.
    */
   @Override
   public void onMusicListChanged() {
      loadData();
   }

   /**
    * Resets both the select-all icon and the adapter, so the two stay in step after a restore.
    */
   public void clearSelection() {
      selectAllView.setSelected(false);
      musicAdapter.clearSelection();
   }

   private void showWaiting() {
      LoadingDialog.show(this, getString(R.string.common_waiting));
   }

   private void dismissWaiting() {
      DialogHelper.dismiss();
   }

   @Override
   protected void onDestroy() {
      // Any loading dialog still open from a running restore or delete is closed together with the
      // screen.
      dismissWaiting();
      super.onDestroy();
   }

   public static void start(Context context) {
      context.startActivity(new Intent(context, ActivityDeletedMusic.class));
   }

}
