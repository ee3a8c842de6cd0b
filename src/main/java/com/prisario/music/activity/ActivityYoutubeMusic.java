/*
 * Shows YouTube's mobile search results for a keyword inside an embedded web view. launch passes
 * the keyword in the KEY_TEXT extra, initData reads it with a fallback, and initView builds the
 * toolbar and loads the search page. A toolbar back item, visible only while the page history
 * allows going back, and the system back key both step back through the web history before leaving
 * the screen. Lifecycle calls are forwarded to the web view, and applySkin restyles the web view's
 * tagged parts.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import util.CornerUtils;

import util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityYoutubeMusic extends BaseActivity {
	private SimpleWebView webView;

	private MenuItem backMenuItem;

	/**
	 * Search text; never null once initData has run, because it falls back to "Unknown".
	 */
	private String keyword;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_youtube_music;
	}

	/**
	 * Static entry point; the keyword travels under KEY_TEXT, the same key initData reads.
	 */
	public static void launch(Context context, String keyword) {
		Intent intent = new Intent(context, ActivityYoutubeMusic.class);
		intent.putExtra("KEY_TEXT", keyword);
		ActivityLauncher.startActivity(context, intent);
	}

	@Override
	protected boolean isPlainItem(SkinAttributes skinAttributes) {
		return true;
	}

	@Override
	protected boolean isHighlighted(SkinAttributes skinAttributes) {
		return skinAttributes.isDark();
	}

	@Override
	protected void initView(View view, Bundle bundle) {
		StatusBarUtil.adjustStatusBarSpace(view.findViewById(R.id.status_bar_space));
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.search_from_youtube);
		toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
		toolbar.setNavigationOnClickListener(v -> finish());
		ThemeUtil.applyToolbarTheme(toolbar);

		toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
		// The back item steps through web history only when there is a page to go back to;
		// returning false leaves the click unconsumed.
		toolbar.setOnMenuItemClickListener(item -> {
			if (item.getItemId() == R.id.menu_lyric_back && webView.canGoBack()) {
				webView.goBack();
			}
			return false;
		});

		backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
		MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(ThemeManager.getInstance().getSkin().getAccentColor()));

		webView = view.findViewById(R.id.lrc_web_view);
		CornerUtils.setCornerRadius(webView, DensityUtils.dpToPx(this, 16));
		// Keeps the back item's visibility in step with whether the web view can go back.
		webView.setOnStackChangedListener((back, forward) -> {
			if (backMenuItem != null) {
				backMenuItem.setVisible(back);
			}
		});
		// Uri.encode percent-encodes the keyword so spaces and symbols survive in the query, for
		// example "lo fi" becomes "lo%20fi".
		webView.loadUrl("https://m.youtube.com/results?search_query=" + Uri.encode(keyword));
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 removes the closing animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected boolean initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			keyword = getIntent().getStringExtra("KEY_TEXT");
		}
		// Covers both a missing intent and a missing extra.
		if (keyword == null) {
			keyword = "Unknown";
		}
		return super.initData(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history and leaves the screen only when none is left.
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers destruction before the web view was ever looked up.
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public boolean applySkin(SkinAttributes skinAttributes, Object viewType, View view) {
		if ("simpleWebProgressBar".equals(viewType)) {
			Drawable progressDrawable = DrawableUtils.createProgressDrawable(0x1a000000, 0xffee980d, 16);
			((ProgressBar) view).setProgressDrawable(progressDrawable);
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			if (marginLayoutParams != null) {
				// Both side margins are set to 20 dp and the params are reapplied so the change
				// takes effect.
				marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = DensityUtils.dpToPx(this, 20);
				view.setLayoutParams(marginLayoutParams);
			}
			return true;
		}
		if ("simpleWebView".equals(viewType) || "simpleWebViewContainer".equals(viewType) || "simpleWebErrorContainer".equals(viewType)) {
			view.setBackgroundColor(Color.TRANSPARENT);
			return true;
		}
		if ("lyricTipView".equals(viewType)) {
			ViewUtil.setBackground(view, DrawableUtils.createRoundDrawable(DensityUtils.dpToPx(this, 12), 0xffee980d));
			return true;
		}
		if ("titleBackgroundColor".equals(viewType)) {
			// Base styling applies only to dark or image skins; otherwise returning true leaves
			// the title background untouched.
			if (skinAttributes.isDark() || skinAttributes.isImageBackground()) {
				return super.applySkin(skinAttributes, viewType, view);
			}
			return true;
		}
		return super.applySkin(skinAttributes, viewType, view);
	}

	@Override
	protected int getStatusBarColor(SkinAttributes skinAttributes) {
		// The status bar colour is fixed to white whatever the skin.
		return Color.WHITE;
	}
}
