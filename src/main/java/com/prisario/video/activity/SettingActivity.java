/*
 * Security settings screen: chooses pattern or number lock, and whether locking happens
 * immediately or later. Choices are stored through AppSettingsHelper, and refreshLockOptions
 * mirrors them in the selection icons. Switching to a style with no saved password opens
 * LockSettingActivity with request 2002; the icons refresh only if that returns OK. On each
 * onStart, if LockManager requires it, LockVerifyActivity is opened with request 2001, and a
 * failed check ends the screen with result 12305.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;
import util.StatusBarUtil;

import free.mediaplayer.mp3.audio.music.R;

import lock.LockManager;
import settings.AppSettingsHelper;

public class SettingActivity extends VideoBaseActivity implements View.OnClickListener {

	private ImageView patternLockIcon;
	private ImageView numberLockIcon;
	private ImageView lockImmediatelyIcon;
	private ImageView lockLaterIcon;

	/**
	 * Exactly one icon in each pair is selected. A lock time of 1 selects "later"; any other value
	 * selects "immediately".
	 */
	private void refreshLockOptions() {
		if (AppSettingsHelper.getInstance().isPatternLock()) {
			numberLockIcon.setSelected(false);
			patternLockIcon.setSelected(true);
		} else {
			numberLockIcon.setSelected(true);
			patternLockIcon.setSelected(false);
		}
		if (AppSettingsHelper.getInstance().getLockTime() == 1) {
			lockLaterIcon.setSelected(true);
			lockImmediatelyIcon.setSelected(false);
		} else {
			lockLaterIcon.setSelected(false);
			lockImmediatelyIcon.setSelected(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// lock verification
		case 2001:
			// Any result but OK, cancel included, ends the screen and reports 12305 to the
			// activity that started it for a result.
			if (Activity.RESULT_OK != resultCode) {
				setResult(12305);
				AndroidUtil.end(this);
			}
			break;
		// lock setting change
		case 2002:
			// A cancelled or failed setup leaves the stored style and icons unchanged.
			if (resultCode == Activity.RESULT_OK) {
				refreshLockOptions();
			}
		}
	}

	/**
	 * Started for a result so the caller receives the 12305 set when verification fails.
	 */
	public static void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SettingActivity.class), requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.video_activity_settings;
	}

	@Override
	protected void initView(View view, Bundle savedInstanceState) {
		StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
		final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
		toolbar.setTitle(R.string.video_security_settings);
		toolbar.setNavigationOnClickListener(new SettingBackClickListener(this));

		findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
		patternLockIcon = (ImageView) findViewById(R.id.pattern_lock_style_icon);
		findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
		numberLockIcon = (ImageView) findViewById(R.id.number_lock_style_icon);
		findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
		lockImmediatelyIcon = (ImageView) findViewById(R.id.lock_immediately_icon);
		findViewById(R.id.lock_later_layout).setOnClickListener(this);
		lockLaterIcon = (ImageView) findViewById(R.id.lock_later_icon);
		findViewById(R.id.change_security_layout).setOnClickListener(this);
		findViewById(R.id.change_password_layout).setOnClickListener(this);

		refreshLockOptions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pattern_lock_style_layout:
			// Only acts when the style actually changes. If a pattern is already saved, it
			// switches at once without opening setup.
			if (!AppSettingsHelper.getInstance().isPatternLock()) {
				if (TextUtils.isEmpty(AppSettingsHelper.getInstance().getPatternPassword())) {
					LockSettingActivity.start(this, 3, 2002);
				} else {
					AppSettingsHelper.getInstance().setPatternLock(true);
					refreshLockOptions();
				}
			}
			break;
		case R.id.number_lock_style_layout:
			// Same rule as the pattern case: setup only opens when no number password is saved.
			if (AppSettingsHelper.getInstance().isPatternLock()) {
				if (TextUtils.isEmpty(AppSettingsHelper.getInstance().getNumberPassword())) {
					LockSettingActivity.start(this, 2, 2002);
				} else {
					AppSettingsHelper.getInstance().setPatternLock(false);
					refreshLockOptions();
				}
			}
			break;
		case R.id.lock_immediately_layout:
			AppSettingsHelper.getInstance().setLockTime(0);
			refreshLockOptions();
			break;
		case R.id.lock_later_layout:
			AppSettingsHelper.getInstance().setLockTime(1);
			refreshLockOptions();
			break;
		case R.id.change_password_layout:
			// Also uses request 2002, so a successful change refreshes the icons.
			LockSettingActivity.start(this, 1, 2002);
			break;
		case R.id.change_security_layout:
			QuestionActivity.start(this, 0, 0);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from the lock screens this activity opened.
		if (LockManager.getInstance().isLockRequired()) {
			LockVerifyActivity.start(this, 2001);
		}
	}

}
