/*
 * Settings screen for a floating status-bar lyric display. It reads the shared config from the
 * LyricConfigManager singleton, binds switches, two choice dialogs, five seek bars and a color
 * strip to it, and writes each change back through the manager. After a setter call the code reads
 * the held config object again to refresh the UI, so it relies on the setters updating that same
 * object. Turning the feature on needs the float-window permission. A request is sent with code
 * 12305, onRestart checks that result, and onResume turns the feature off if the permission is
 * gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lyric.LyricConfigManager;
import app.lyric.LyricConfig;

import dialog.AlertDialog;
import dialog.DialogHelper;
import app.popup.ListDialog;

import app.dialog.builder.DialogBuilders;
import app.dialog.builder.ThemeUtil;
import permission.FloatWindowPermission;
import decoration.GridSpacingDecoration;
import skin.SkinAttributes;
import app.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;
import com.lb.library.ArrayUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.ClickGuard;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

import app.adapter.LyricColorAdapter;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static ARGB presets shared by every instance of this screen; initView overwrites index 0 on
     * each run, so the array's contents change at runtime.
     */
    public static final int[] PRESET_COLORS = new int[]{0xFF0000FF, 0xFF00C535, 0xFF026FC4, 0xFF3E6BFF,
            0xFF9153FF, 0xFFE9A900, 0xFFF33A00, 0xFFFF1181, 0xFFE30000, 0xFF000000};
    private Toolbar toolbar;
    private ScrollView scrollView;
    private LinearLayoutManager layoutManager;
    /**
     * Same object the manager returns; read back after each setter call to get the current state.
     */
    private LyricConfig config;
    private SeekBar xSeek;
    private SeekBar ySeek;
    private SeekBar widthSeek;
    private SeekBar fontSizeSeek;
    private SeekBar alphaSeek;
    private RecyclerView colorList;
    private LyricColorAdapter colorAdapter;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private PreferenceItemView showPausedItem;
    /**
     * These three groups hold the settings that setLyricEnabled hides while the feature is off.
     */
    private ViewGroup container1;
    private ViewGroup container2;
    private ViewGroup container3;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityStatusBarLyrics.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {

        StatusBarUtil.setupStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Only the reset item is handled, and ClickGuard drops rapid repeat clicks; the listener
        // returns false in every case.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_reset && ClickGuard.allowClick()) {
                showResetDialog();
            }
            return false;
        });
        scrollView = findViewById(R.id.setting_scroll_view);
        config = LyricConfigManager.getInstance().getConfig();
        container1 = findViewById(R.id.preference_sbar_lyric_container_1);
        container2 = findViewById(R.id.preference_sbar_lyric_container_2);
        container3 = findViewById(R.id.preference_sbar_lyric_container_3);
        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);
        showPausedItem = findViewById(R.id.preference_sbar_lyric_show_paused);
        showPausedItem.setSelected(config.isShowWhenPaused());
        // The click flips the stored value through the manager, then reads config again so the
        // item shows what was actually stored.
        showPausedItem.setOnClickListener(v -> {
            LyricConfigManager.getInstance().setShowWhenPaused(!config.isShowWhenPaused());
            showPausedItem.setSelected(config.isShowWhenPaused());
        });
        clickableItem.setSelected(config.isClickable());
        clickableItem.setOnClickListener(v -> {
            LyricConfigManager.getInstance().setClickable(!config.isClickable());
            clickableItem.setSelected(config.isClickable());
        });
        enableItem.setOnClickListener(v -> {
            boolean selected = config.isEnabled();
            // Only turning the feature on needs the permission; without it the click requests the
            // permission and leaves the state unchanged. The code 12305 must match the one checked
            // in onRestart.
            if (!selected && !FloatWindowPermission.hasPermission(ActivityStatusBarLyrics.this)) {
                if (ClickGuard.allowClick()) {
                    FloatWindowPermission.requestPermission(ActivityStatusBarLyrics.this,
                            getResources().getString(R.string.float_window_permission_tip), 12305);
                }
            } else {
                selected = !selected;
                // The UI is switched before the new value is persisted; the same order is used in
                // onRestart.
                setLyricEnabled(selected);
                LyricConfigManager.getInstance().setEnabled(selected);
            }
        });
        clickableItem.setOnPreferenceChangedListener((v, selected) -> LyricConfigManager.getInstance().setClickable(selected));
        setGravityTips(config.getGravity());
        gravityItem.setOnClickListener(v -> {
            if (ClickGuard.allowClick()) {
                showGravityDialog();
            }
        });
        setContentTips(config.getContentType());
        contentItem.setOnClickListener(v -> {
            if (ClickGuard.allowClick()) {
                showContentDialog();
            }
        });
        xSeek = findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);

        colorList = findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        // The first preset always follows the current theme color
        PRESET_COLORS[0] = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        // Because PRESET_COLORS is static, the overwritten entry is also what updateFromConfig
        // searches when it locates the saved color.
        colorAdapter = new LyricColorAdapter(this, PRESET_COLORS);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 8.0f), 0));
        // A tapped swatch is persisted first and then highlighted; the list position is left where
        // the user scrolled it.
        colorAdapter.setColorListener((color, colorView, position) -> {
            LyricConfigManager.getInstance().setColor(color);
            colorAdapter.setSelectedColor(color);
        });

        // Visibility is set before the controls are filled, so hidden controls still get their
        // values.
        setLyricEnabled(config.isEnabled());
        updateFromConfig();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Checks the result of the permission request made with code 12305; only a grant turns the
        // feature on, and a denial changes nothing.
        FloatWindowPermission.checkResult(this, 12305, granted -> {
            if (granted) {
                setLyricEnabled(true);
                LyricConfigManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission can be revoked while the screen is in the background, so a stored
        // "enabled" without the permission is switched off here.
        if (config.isEnabled() && !FloatWindowPermission.hasPermission(this)) {
            setLyricEnabled(false);
            LyricConfigManager.getInstance().setEnabled(false);
        }
    }

    /**
     * Config values are fractions of each bar's maximum, so progress = value * max, truncated by
     * the cast. For example, offsetX 0.255 with max 100 gives progress 25. onProgressChanged
     * performs the inverse mapping.
     */
    private void updateFromConfig() {
        xSeek.setProgress((int) (config.getOffsetX() * xSeek.getMax()));
        ySeek.setProgress((int) (config.getOffsetY() * ySeek.getMax()));
        widthSeek.setProgress((int) (config.getWidth() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (config.getFontSize() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (config.getAlpha() * alphaSeek.getMax()));
        colorAdapter.setSelectedColor(config.getColor());
        // indexOf returns a negative index for a custom color that is not a preset, and then no
        // scroll happens. The scroll is posted so that it runs after the list has been laid out.
        int position = ArrayUtil.indexOf(PRESET_COLORS, config.getColor());
        if (position >= 0) {
            final int finalPosition = position;
            colorList.post(() -> layoutManager.scrollToPositionWithOffset(finalPosition, 0));
        }
    }

    /**
     * Hides or shows every child of container1 except the enable item itself, the other two
     * containers, and all toolbar menu items, which includes reset.
     */
    private void setLyricEnabled(boolean enable) {
        enableItem.setSelected(enable);
        for (int i = 0; i < container1.getChildCount(); i++) {
            View v = container1.getChildAt(i);
            if (v != enableItem) {
                ViewUtil.setGone(v, !enable);
            }
        }
        ViewUtil.setGone(container2, !enable);
        ViewUtil.setGone(container3, !enable);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enable);
        }
        if (enable) {
            // The toolbar theme is applied again after the menu items have been made visible.
            ThemeUtil.applyToolbarTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
        }
    }

    private void setGravityTips(int gravity) {
        // Any gravity other than Gravity.CENTER is shown as "left".
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    private void showGravityDialog() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.sbar_lyric_gravity_left));
        items.add(getString(R.string.sbar_lyric_gravity_center));
        ListDialog.ListDialogOptions options = DialogBuilders.createListDialogOptions(this);
        options.title = getString(R.string.sbar_lyric_gravity);
        options.items = items;
        // List order is left then center, so index 1 means center.
        options.checkedIndex = config.getGravity() == Gravity.CENTER ? 1 : 0;
        options.listener = (parent, itemView, which, id) -> {
            DialogHelper.dismissAll();
            // Index 0 stores CENTER_VERTICAL|START and index 1 stores CENTER; these are the two
            // values setGravityTips tells apart.
            int gravity = which == 0 ? Gravity.CENTER_VERTICAL | Gravity.START : Gravity.CENTER;
            LyricConfigManager.getInstance().setGravity(gravity);
            setGravityTips(gravity);
        };
        ListDialog.show(this, options);
    }

    private void setContentTips(int content) {
        // Content type 0 is labelled as lyric, and any other value as title.
        contentItem.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void showContentDialog() {
        List<String> items = new ArrayList<>();
        // The list shows title first and lyric second, so the index maps in reverse: type 0 checks
        // index 1, and picking index 1 stores type 0, while index 0 stores type 1.
        items.add(getString(R.string.sbar_lyric_content_title));
        items.add(getString(R.string.sbar_lyric_content_lyric));
        ListDialog.ListDialogOptions options = DialogBuilders.createListDialogOptions(this);
        options.title = getString(R.string.sbar_lyric_content);
        options.items = items;
        options.checkedIndex = config.getContentType() == 0 ? 1 : 0;
        options.listener = (parent, itemView, which, id) -> {
            DialogHelper.dismissAll();
            int type = which == 1 ? 0 : 1;
            LyricConfigManager.getInstance().setContentType(type);
            setContentTips(type);
        };
        ListDialog.show(this, options);
    }

    private void showResetDialog() {
        AlertDialog.AlertDialogOptions options = DialogBuilders.createAlertDialogOptions(this);
        options.title = getString(R.string.sbar_lyric_reset);
        options.message = getString(R.string.sbar_lyric_reset_msg);
        options.positiveText = getString(R.string.confirm);
        options.negativeText = getString(R.string.cancel);
        options.positiveListener = (dialog, which) -> {
            DialogHelper.dismissAll();
            LyricConfigManager.getInstance().reset();
            // Re-reads the bar positions and the selected color from the reset config.
            updateFromConfig();
        };
        AlertDialog.show(this, options);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ySeek is assigned in initView, so this guard skips the refresh if that has not run yet.
        // Only the vertical offset bar is recomputed here.
        if (ySeek != null) {
            ySeek.setProgress((int) (config.getOffsetY() * ySeek.getMax()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser are persisted. Progress 30 on a bar with max 100 stores
        // 0.3 for whichever of the five bars sent the event.
        if (fromUser) {
            float value = (float) progress / seekBar.getMax();
            if (seekBar == xSeek) {
                LyricConfigManager.getInstance().setOffsetX(value);
            } else if (seekBar == ySeek) {
                LyricConfigManager.getInstance().setOffsetY(value);
            } else if (seekBar == widthSeek) {
                LyricConfigManager.getInstance().setWidth(value);
            } else if (seekBar == fontSizeSeek) {
                LyricConfigManager.getInstance().setFontSize(value);
            } else if (seekBar == alphaSeek) {
                LyricConfigManager.getInstance().setAlpha(value);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging start passes false to the scroll view's requestDisallowInterceptTouchEvent, and
        // dragging stop passes true.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 3.0f);
            int themeColor = skinAttributes.getThemeColor();
            int bgColor = skinAttributes.isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(themeColor);
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(bgColor, themeColor, radius));
            return true;
        } else if ("settingContent".equals(tag)) {
            // Content background is light gray on a light theme and transparent otherwise.
            if (skinAttributes.isLightTheme()) {
                view.setBackgroundColor(0xFFF5F5F5);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        } else if ("settingGroup".equals(tag)) {
            // Groups get a 6dp rounded background, opaque white on light themes and faint
            // translucent white on dark ones.
            int color = skinAttributes.isLightTheme() ? 0xFFFFFFFF : 0x0FFFFFFF;
            ViewUtil.setBackground(view, DrawableUtils.createRoundedDrawable(DensityUtils.dp2px(view.getContext(), 6.0f), color));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
