/*
 * Shows one VideoSet's videos for multi-selection and deletion. EditLoadVideosTask, run on
 * TaskExecutor, fills videos. selectedPositions holds indexes into that list, and both the
 * select-all checkbox in the toolbar and the delete button read it. After each change,
 * updateSelectionState refreshes the "selected of total" title and the checkbox, and the adapter
 * is told to redraw. Delete hands the chosen items to DeleteVideoDialog.
 */
package com.prisario.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.entity.VideoSet;
import com.prisario.video.view.recycle.VideoRecyclerView;
import util.StatusBarUtil;
import util.ToastUtil;
import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.video.DeleteVideoDialog;

public class EditActivity extends VideoBaseActivity implements View.OnClickListener {

	VideoSet videoSet;

	/**
	 * Loaded video items; the indexes in selectedPositions only mean something against this list.
	 */
	ArrayList videos = new ArrayList();
	/**
	 * Integer indexes into videos; being a set, selecting the same index twice has no effect.
	 */
	HashSet selectedPositions = new HashSet();

	private ImageView selectAllView;
	private Toolbar toolbar;
	EditVideoAdapter adapter;

	public static void start(Context context, VideoSet videoSet) {
		Intent intent = new Intent(context, EditActivity.class);
		intent.putExtra("videoSet", videoSet);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_edit;
	}

	@Override
	public void loadData() {
		TaskExecutor.getInstance().execute(new EditLoadVideosTask(this));
	}

	@SuppressLint("StringFormatMatches")
	final void updateSelectionState() {
		int selectedCount = selectedPositions.size();
		int allCount = videos.size();
		toolbar.setTitle(getString(R.string.video_select_video, selectedCount, allCount));
		// The non-zero check keeps an empty list from showing as fully selected, since 0 equals 0.
		if (allCount != 0 && selectedCount == allCount) {
			selectAllView.setSelected(true);
		} else {
			selectAllView.setSelected(false);
		}
	}

	public void clearSelection() {
		selectedPositions.clear();
		updateSelectionState();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
		if (getIntent() != null) {
			videoSet = getIntent().getParcelableExtra("videoSet");
		}

		// Without the extra, a placeholder set with id -1 and a generic title is used instead.
		if (videoSet == null) {
			videoSet = new VideoSet(-1, getResources().getString(R.string.video_video));
		}
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setNavigationOnClickListener(new EditBackClickListener(this));
		// Puts the select-all checkbox at the toolbar's right edge, filling its height so it is
		// centred vertically.
		ActionBar.LayoutParams buttonLayoutParams = new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		buttonLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		View checkboxContainerView = getLayoutInflater().inflate(R.layout.video_layout_checkbox_all, null);
		toolbar.addView(checkboxContainerView, buttonLayoutParams);
		selectAllView = (ImageView) checkboxContainerView.findViewById(R.id.select_all);
		selectAllView.setOnClickListener(this);
		view.findViewById(R.id.video_edit_delete).setOnClickListener(this);

		VideoRecyclerView recyclerView = (VideoRecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new EditVideoAdapter(this, getLayoutInflater());
		adapter.setHasStableIds(true);
		recyclerView.setAdapter(adapter);
		// Shows "0 of 0" until loadData fills the list.
		updateSelectionState();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all:
			// Toggles by the checkbox's current state: fully selected clears everything, anything
			// else selects every index.
			if (selectAllView.isSelected()) {
				selectedPositions.clear();
			} else {
				for (int i = 0; i < videos.size(); i++) {
					selectedPositions.add(i);
				}
			}
			updateSelectionState();
			adapter.notifyDataSetChanged();
			break;
		case R.id.video_edit_delete:
			final ArrayList selectVideos = new ArrayList();
			// Indexes outside the current list are skipped; for example, index 5 against 3 videos
			// adds nothing.
			for (int selectedPosition : (HashSet<Integer>) selectedPositions)
				if (selectedPosition < 0 || selectedPosition >= videos.size())
					continue;
				else
					selectVideos.add(videos.get(selectedPosition));
			// With nothing valid selected, a toast is shown instead of the dialog.
			if (selectVideos.size() > 0) {
				DeleteVideoDialog.show(this, selectVideos);
			} else
				ToastUtil.show(this, getResources().getString(R.string.video_select_videos_is_blank), 0);
			break;
		default:
			break;
		}
	}
}
