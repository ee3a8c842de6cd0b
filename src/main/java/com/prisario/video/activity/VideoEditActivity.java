/*
 * Lets the user pick videos from one MediaSet and act on them. The set and an initial index arrive
 * as intent extras, and a VideoListFragment in selection mode shows the items. Toolbar actions
 * read that fragment adapter's selection: delete, a popup of further actions, or moving into or
 * out of the safe. The safe icon and the direction of the move depend on whether the set's id is
 * -14. setSelectedCountTitle keeps the title in step with the selection count.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.dialog.builder.ThemeUtil;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;

import helper.MediaSetHelper;

import skin.SkinAttributes;
import mediautil.MediaItemUtil;

import util.ClickGuard;
import util.StatusBarUtil;
import util.ToastUtil;

import fragment.VideoListFragment;

import app.video.DeleteDialog;
import app.video.VideoActionHelper;

import popup.VideoPopupMenu;

public class VideoEditActivity extends VideoBaseActivity implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private VideoListFragment listFragment;

    private MediaSet mediaSet;
    /**
     * -1 is both the default when no index extra is given and the value passed to the list
     * fragment.
     */
    private int selectIndex = -1;

    /**
     * The extras are read back in initData under the same two keys.
     */
    public static void start(Context context, MediaSet mediaSet, int selectIndex) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("KEY_EDIT_SET", mediaSet);
        intent.putExtra("KEY_EDIT_SELECT_INDEX", selectIndex);
        context.startActivity(intent);
    }

    /**
     * Counts 0 and 1 use the singular string, and any other count uses the plural one.
     */
    public void setSelectedCountTitle(int count) {
        if (count == 1 || count == 0) {
            toolbar.setTitle(getString(R.string.video_select_media, count));
        } else
            toolbar.setTitle(getString(R.string.video_select_medias, count));
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_select_media, 0));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_video_editor);
        toolbar.setOnMenuItemClickListener(this);
        // The safe item is shown only when hiding is enabled. Its icon shows which way a move
        // goes, out of the safe for set -14 and into it otherwise.
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_safe);
        item.setVisible(MediaItemUtil.isHideEnabled());
        if (item.isVisible()) {
            item.setIcon(mediaSet.getId() == -14 ? R.drawable.video_vector_menu_safe2 : R.drawable.video_vector_menu_safe1);
        }
        listFragment = VideoListFragment.newInstance(mediaSet, true, selectIndex);
        // On recreation the fragment manager has already restored the list, so the restored
        // instance is looked up by tag and used in place of the new one. Adding it again would
        // stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
                    listFragment, VideoListFragment.class.getName()).commit();
        } else {
            VideoListFragment restored = (VideoListFragment) getSupportFragmentManager()
                    .findFragmentByTag(VideoListFragment.class.getName());
            if (restored != null) {
                listFragment = restored;
            }
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("KEY_EDIT_SET");
            selectIndex = getIntent().getIntExtra("KEY_EDIT_SELECT_INDEX", -1);
        }
        // Without a set extra, a set built for type 1 is used, so initView always has a set to
        // read.
        if (mediaSet == null)
            mediaSet = MediaSetHelper.createMediaSet(this, 1);
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On Android R and later, request 111 moves the current selection into the safe, but only
        // once all-files access has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode == 111) {
            if (Environment.isExternalStorageManager()) {
                VideoActionHelper.moveToSafe(this, (ArrayList) listFragment.adapter.getSelectedItems(), 1);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // An empty selection, or an adapter that is not ready yet, stops every menu action with a
        // toast. The click still counts as handled.
        if (listFragment.adapter == null || listFragment.adapter.getSelectedItems().size() == 0) {
            ToastUtil.show(this, R.string.video_select_videos_is_blank);
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_delete:
                if (ClickGuard.allowClick()) {
                    // The selection is copied into a new list, so the dialog keeps its own list of
                    // items.
                    DeleteDialog.newInstance
                            (new ArrayList<>(listFragment.adapter.getSelectedItems()), 1)
                            .show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.menu_more:
                // The popup is anchored to the toolbar's view for the menu item. If the view isn't
                // found, nothing is shown.
                View menuView = toolbar.findViewById(item.getItemId());
                if (menuView != null) {
                    new VideoPopupMenu(this, listFragment.adapter.getSelectedItems()).show(menuView);
                }
                break;
            case R.id.menu_safe:
                if (ClickGuard.allowClick()) {
                    if (mediaSet.getId() == -14) {
                        VideoActionHelper.moveOutOfSafe(this, (ArrayList) listFragment.adapter.getSelectedItems(), 1);
                    } else {
                        VideoActionHelper.moveToSafe(this, (ArrayList) listFragment.adapter.getSelectedItems(), 1);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttribute) {
        super.onThemeChanged(skinAttribute);
        ThemeUtil.applyToolbarTheme(toolbar, skinAttribute);
    }
}
