/*
 * Filters a loaded list of media items by title as the user types. SearchLoadVideosTask, run on
 * TaskExecutor, fills allVideos. Each text change rebuilds filteredVideos from allVideos and
 * passes it to the adapter along with the query. A VideoControllerFragment is added once into a
 * container that is shown on each resume only while MAudioPlayService is running.
 */
package com.prisario.video.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import skin.SkinAttributes;
import app.theme.DividerStyles;
import app.theme.ThemeManager;
import com.prisario.video.activity.base.VideoBaseActivity;
import fragment.VideoControllerFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.service.MAudioPlayService;
import com.prisario.video.view.recycle.VideoRecyclerView;
import util.StatusBarUtil;
import util.KeyboardUtil;
import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class SearchActivity extends VideoBaseActivity implements View.OnClickListener, TextWatcher {

	EditText searchEdit;
	private ImageView deleteButton;
	private VideoRecyclerView recyclerView;
	private View controlContainer;

	SearchVideoAdapter adapter;

	/**
	 * The full source list that every filter pass rebuilds from.
	 */
	ArrayList allVideos = new ArrayList();
	/**
	 * The same list object is cleared, refilled and handed to the adapter on each change.
	 */
	ArrayList filteredVideos = new ArrayList();

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_search;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
		findViewById(R.id.video_search_back).setOnClickListener(this);
		deleteButton = (ImageView) findViewById(R.id.video_search_delete);
		deleteButton.setOnClickListener(this);
		// Hidden while the query is empty; onTextChanged toggles it afterwards.
		deleteButton.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.video_search_edit);
		searchEdit.addTextChangedListener(this);
		recyclerView = (VideoRecyclerView) findViewById(R.id.recyclerview);
		View emptyView = findViewById(R.id.layout_list_empty);
		((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.video_search_null);
		recyclerView.setEmptyView(emptyView);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new SearchVideoAdapter(this, this);
		adapter.setHasStableIds(true);
		recyclerView.setAdapter(adapter);
		loadData();

		controlContainer = findViewById(R.id.search_control_container);
		// The fragment is only added on a fresh start; after recreation the fragment manager
		// restores the one already there, so no duplicate is added.
		if (null == savedInstanceState) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.search_control_container, new VideoControllerFragment(),
					VideoControllerFragment.class.getSimpleName());
			transaction.commit();
		}
	}

	@Override
	public void onThemeChanged(SkinAttributes theme) {
		super.onThemeChanged(theme);
		ThemeManager.getInstance().setSkinTag(recyclerView, DividerStyles.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
		ThemeManager.getInstance().applyTheme(rootView, new SearchThemeCallback(this));
	}

	@Override
	public void loadData() {
		TaskExecutor.getInstance().execute(new SearchLoadVideosTask(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		KeyboardUtil.hideSoftInput(searchEdit, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_search_back:
			onBackPressed();
			break;
		case R.id.video_search_delete:
			KeyboardUtil.hideSoftInput(searchEdit, this);
			// Emptying the field fires onTextChanged, which restores the full list and hides this
			// button.
			searchEdit.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filteredVideos.clear();
		// An empty query shows every item, including those with null titles.
		if (TextUtils.isEmpty(s)) {
			deleteButton.setVisibility(View.GONE);
			filteredVideos.addAll(allVideos);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			// The query is trimmed and lowercased; for example, "  Cat " becomes "cat" and matches
			// "My Cat Video". A query of only spaces trims to "", which every non-null title
			// contains, but items with null titles stay out.
			String searchString = s.toString().trim().toLowerCase(Locale.CHINA);
			for (Iterator iter = allVideos.iterator(); iter.hasNext();) {
				MediaItem video = (MediaItem) iter.next();
				if (video.getTitle() != null && video.getTitle().toLowerCase(Locale.CHINA).contains(searchString))
					filteredVideos.add(video);
			}
		}
		// The adapter gets the untrimmed text as typed.
		adapter.setData(filteredVideos, s != null ? s.toString() : null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Shows the keyboard again after a configuration change.
		KeyboardUtil.showSoftInput(searchEdit, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, since the service may have started or stopped while the activity
		// was away.
		if (MAudioPlayService.isRunning())
			showControls();
		else
			hideControls();
	}

	public void showControls() {
		controlContainer.setVisibility(View.VISIBLE);
	}

	public void hideControls() {
		controlContainer.setVisibility(View.GONE);
	}

}
