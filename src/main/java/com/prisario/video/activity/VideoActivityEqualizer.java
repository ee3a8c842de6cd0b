/*
 * Shows and edits the audio effect settings: five equalizer band sliders, a preset type menu,
 * reverb, bass boost, virtualizer, volume, volume boost and left/right balance. initView binds the
 * views, registers this activity as the listener of every control, and then loads the current
 * values from the PermissionChecker and AudioManager singletons. User changes flow back through
 * the listener callbacks into those singletons. EffectMenu and ReverbMenu report preset, edit and
 * reverb choices through onEffectSelected, onEffectEdit and onReverbChanged. Volume changes made
 * elsewhere arrive through the bus subscriber. Touch callbacks from sliders and dials stop the
 * scroll view from taking over their drags.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import app.dialog.builder.PermissionHelper;
import app.sleep.AudioManager;
import app.sleep.PlayerManager;

import com.prisario.music.entity.Effect;
import com.prisario.music.view.CustomRotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.music.view.EqualizerToggleButton;
import com.prisario.music.view.SelectBox;

import free.mediaplayer.mp3.audio.music.R;

import preset.EffectMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import skin.SkinAttributes;

import sound.EffectNames;
import sound.PermissionChecker;
import sound.ReverbMenu;

import util.ClickGuard;
import util.ColorStateUtil;
import util.DensityUtils;
import util.StatusBarUtil;
import util.ViewUtil;

import event.VolumeChangeEvent;

public class VideoActivityEqualizer extends VideoBaseActivity implements EffectMenu.Listener, ReverbMenu.Listener, View.OnClickListener, SelectBox.Listener, SeekBar.Listener, CustomRotateStepBar.Listener {

    private EqualizerToggleButton equalizerToggle;
    private NestedScrollView scrollView;

    private View typeLayout;
    private ImageView typeImage;
    private TextView typeText;
    private EffectMenu typeMenu;
    /**
     * Raw list of the five band SeekBar objects, in the same order as the index stored in each
     * bar's tag; onEffectValuesChanged casts each item back to SeekBar.
     */
    private List seekBars;
    private ReverbMenu reverbMenu;
    private TextView reverbText;
    private CustomRotateStepBar bassRotate, virtualRotate, leftRotate, rightRotate;
    private SeekBar volumeSeek, volumeBoostSeek;
    private EqualizerToggleButton balanceBox, volumeBoostBox;
    private View leftText, rightText;

    /**
     * Called when tracking starts and stops, so that a drag on a slider is not taken over as a
     * scroll by the NestedScrollView.
     */
    private void setInterceptDisallowed(boolean disallowIntercept) {
        scrollView.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * initView reads both extras back and pauses PlayerManager only when both are true.
     */
    public static void start(Activity activity, boolean videoPlayer, boolean isPlayerPlaying) {
        Intent intent = new Intent(activity, VideoActivityEqualizer.class);
        intent.putExtra("player_state", isPlayerPlaying);
        intent.putExtra("video_player", videoPlayer);
        activity.startActivity(intent);
    }

    // Bands whose next progress update is the first one
    private final boolean[] seekInitFlags = new boolean[5];

    /**
     * Enables or disables the type selector and the whole band slider group; it does not change
     * their visibility.
     */
    private void setEqualizerVisible(boolean visible) {
        ViewUtil.setEnabled(typeLayout, visible);
        ViewUtil.setEnabled(getRootView().findViewById(R.id.equalizer_seek_parent), visible);
    }

    /**
     * Enables or disables both balance dials and their labels together, so the balance box state
     * drives all four views.
     */
    private void setBalanceControlsEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        leftText.setEnabled(enabled);
        rightText.setEnabled(enabled);

    }

    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeek.setEnabled(enabled);
    }

    // view.OnClickListener [start]
    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the back button, type layout, type image and reverb layout
        // register this listener.
        switch (v.getId()) {
            case R.id.equalizer_back:
                onBackPressed();
                break;
            case R.id.equalizer_type_layout:
                typeMenu.show(typeLayout);
                break;
            case R.id.equalizer_type_image:
                // The selected state is set in onEffectTypeChanged for custom or unsaved values.
                // When not selected, a tap opens the preset menu; when selected, it opens the save
                // dialog, and ClickGuard drops rapid repeat taps.
                if (!typeImage.isSelected()) {
                    typeMenu.show(typeLayout);
                } else if (ClickGuard.isValidClick()) {
                    reverbMenu.showSaveDialog();
                }
                break;
            case R.id.equalizer_reverb_layout:
                if (ClickGuard.isValidClick()) reverbMenu.showReverbDialog();
                break;
        }
    }
    // view.OnClickListener [end]

    // SelectBox.Listener [start]
    @Override
    public void onSelectChanged(SelectBox box, boolean byUser, boolean select) {
        // Boxes are told apart by identity. The final branch handles equalizerToggle, the only
        // other box registered with this listener. Settings are written only when byUser is true,
        // so programmatic selection in initView just updates the enabled state of the views.
        if (volumeBoostBox == box) {
            setVolumeBoostEnabled(select);
            if (byUser) {
                PermissionChecker.getInstance().setVolumeBoostEnabled(select, true);
            }
        } else if (balanceBox == box) {
            setBalanceControlsEnabled(select);
            if (byUser) {
                PermissionChecker.getInstance().setBalanceEnabled(select, true);
            }
        } else {
            setEqualizerVisible(select);
            if (byUser) {
                PermissionChecker.getInstance().setEqualizerEnabled(select, true);
            }

        }
    }
    // SelectBox.Listener [end]

    // SeekBar.Listener [start]
    @Override
    public void onProgressChanged(SeekBar seekView, int progress, boolean fromUser) {
        // Only user drags write settings, so progress set from code (band values, volume events)
        // is not written back or marked as custom.
        if (!fromUser) return;
        // Normalizes progress to a 0–1 fraction of the bar's max; for example, volume progress 6
        // with a max of 15 gives 0.4.
        float value = (float) progress / seekView.getMax();
        if (seekView == volumeSeek) {
            AudioManager.getInstance().setVolumePercent(value);
        } else if (seekView == volumeBoostSeek) {
            PermissionChecker.getInstance().setVolumeBoost(value, true);
        } else {
            // Band index comes from the tag set in initView, 0 to 4.
            int index = (int) seekView.getTag(R.id.selected_view);
            // After a band changes, type -1 is passed below so that the save icon appears beside
            // the current effect's name.
            PermissionChecker.getInstance().setBandValue(index, value);
            // 手动调节后显示为自定义
            onEffectTypeChanged(PermissionChecker.getInstance().getCurrentEffect().getName(), -1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setInterceptDisallowed(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setInterceptDisallowed(false);
    }
    // SeekBar.Listener [end]

    @Override
    public void onEffectTypeChanged(String typeName, int type) {
        // Types below 2, including the -1 from manual edits, show the save icon. Higher types
        // index EFFECT_ICONS from type 2. For example, with 10 icons, type 2 uses icon 0, type 11
        // uses icon 9, and type 12 or above uses the generic defined icon.
        typeText.setText(typeName);
        @DrawableRes int imageId;
        if (type < 2) {
            imageId = R.drawable.vector_equalizer_save;
            typeImage.setSelected(true);
        } else {
            typeImage.setSelected(false);
            imageId = type > EffectMenu.EFFECT_ICONS.length + 1 ? R.drawable.video_vector_effect_defined : EffectMenu.EFFECT_ICONS[type - 2];
        }
        typeImage.setImageResource(imageId);
    }

    @Override
    public void onEffectSelected(EffectMenu typeMenu, Effect effect) {
        // The name and icon are updated first, then the five sliders, so a menu choice refreshes
        // the whole effect display.
        onEffectTypeChanged(effect.getName(), effect.getType());
        onEffectValuesChanged(effect);
    }

    @Override
    public void onEffectValuesChanged(Effect currentEffect) {
        // Maps each band value to a fraction with value * 0.5 / 1500 + 0.5, so -1500 gives 0, 0
        // gives 0.5 and 1500 gives 1. For example, 600 gives 0.7, which is then scaled by the
        // bar's max and truncated.
        for (int band = 0; band < seekBars.size(); band++) {
            SeekBar seekBar = (SeekBar) seekBars.get(band);
            float value = ((currentEffect.getBandValue(band) * 0.5f) / 1500.0f) + 0.5f;
            int progress = (int) (value * seekBar.getMax());
            // Only the first update after initView resets the flags uses the two-argument
            // setProgress with true; each later update uses the plain overload.
            if (seekInitFlags[band]) {
                seekBar.setProgress(progress, true);
                seekInitFlags[band] = false;
            } else {
                seekBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onReverbChanged(int id) {
        // id indexes the reverb name array directly, so it must lie within that array's bounds.
        String[] names = getResources().getStringArray(R.array.video_equize_reverb);
        reverbText.setText(names[id]);
    }

    @Override
    public void onEffectEdit(EffectMenu effectMenu, Effect effect, boolean custom) {
        reverbMenu.showEditDialog(effect, custom);
    }

    public void refreshReverbName() {
        // Returns early until initView has built reverbMenu; otherwise it shows the name for
        // PermissionChecker's stored reverb index.
        if (reverbMenu == null) return;
        onReverbChanged(PermissionChecker.getInstance().getReverbIndex());
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        // Applied after the base theme handling so that the status bar setting from the superclass
        // does not override it.
        StatusBarUtil.setLightStatusBar(this, false);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_equalizer;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        // Resets every band's first-update flag before the initial values are loaded below.
        Arrays.fill(seekInitFlags, true);
        // Defaults are true for player_state and false for video_player, so an intent without
        // extras never pauses playback.
        boolean isPlayerPlaying = getIntent().getBooleanExtra("player_state", true);
        boolean videoPlayer = getIntent().getBooleanExtra("video_player", false);
        if (isPlayerPlaying && videoPlayer) {
            PlayerManager.getInstance().pause();
        }

        findViewById(R.id.equalizer_back).setOnClickListener(this);

        equalizerToggle = root.findViewById(R.id.equalizer_toggle);
        equalizerToggle.setOnSelectChangedListener(this);
        typeLayout = root.findViewById(R.id.equalizer_type_layout);
        typeImage = root.findViewById(R.id.equalizer_type_image);
        typeText = root.findViewById(R.id.equalizer_type_text);
        typeLayout.setOnClickListener(this);
        typeImage.setOnClickListener(this);
        // seek bars
        ViewGroup seekParent = root.findViewById(R.id.equalizer_seek_parent);
        seekBars = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Band layouts are read from odd child positions i * 2 + 1, from 1 for band 0 to 9 for
            // band 4, so the parent needs at least ten children.
            View seekLayout = seekParent.getChildAt(i * 2 + 1);
            SeekBar seekBar = seekLayout.findViewById(R.id.equalizer_item_seek);
            // Each band slider is given the range -15 to 15.
            seekBar.setRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setTag(R.id.selected_view, i);
            seekBars.add(seekBar);
            TextView textView = seekLayout.findViewById(R.id.equalizer_item_text);
            textView.setText(EffectNames.getBandName(i));
        }
        // The current effect is applied before the menus are created; both calls only touch views
        // already bound above.
        Effect nowEffect = PermissionChecker.getInstance().getCurrentEffect();
        onEffectTypeChanged(nowEffect.getName(), nowEffect.getType());
        onEffectValuesChanged(nowEffect);
        equalizerToggle.setSelected(PermissionChecker.getInstance().isEqualizerEnabled());

        // Both menus call back into this activity, for preset selection, value changes, edits and
        // reverb changes.
        typeMenu = new EffectMenu(this);
        typeMenu.setListener(this);

        reverbMenu = new ReverbMenu(this);
        reverbMenu.setListener(this);
        scrollView = root.findViewById(R.id.equalizer_scroll_view);

        reverbText = root.findViewById(R.id.equalizer_reverb);
        root.findViewById(R.id.equalizer_reverb_layout).setOnClickListener(this);
        // Called only after reverbMenu exists, so the early return in refreshReverbName does not
        // skip the initial reverb name.
        refreshReverbName();

        bassRotate = root.findViewById(R.id.equalizer_bass_rotate);
        virtualRotate = root.findViewById(R.id.equalizer_virtual_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);

        volumeSeek = root.findViewById(R.id.equalizer_volume_progress);
        // Max is set to the device's maximum volume, so slider progress equals the raw volume
        // level that onVolumeProgressChanged receives.
        volumeSeek.setMax(AudioManager.getInstance().getMaxVolume());
        volumeBoostSeek = root.findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostBox = root.findViewById(R.id.equalizer_volume_boost_box);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostBox.setOnSelectChangedListener(this);

        leftText = root.findViewById(R.id.equalizer_left_text);
        rightText = root.findViewById(R.id.equalizer_right_text);
        leftRotate = root.findViewById(R.id.equalizer_left_rotate);
        rightRotate = root.findViewById(R.id.equalizer_right_rotate);
        balanceBox = root.findViewById(R.id.equalizer_balance_box);
        leftRotate.setOnRotateChangedListener(this);
        rightRotate.setOnRotateChangedListener(this);
        balanceBox.setOnSelectChangedListener(this);

        // Stored settings are 0–1 fractions scaled by each control's max and truncated; for
        // example, 0.25 against a max of 20 gives 5.
        bassRotate.setProgress((int) (PermissionChecker.getInstance().getBassBoost() * bassRotate.getMax()));
        virtualRotate.setProgress((int) (PermissionChecker.getInstance().getVirtualizer() * virtualRotate.getMax()));
        // Reuses the bus handler to show the current volume.
        onVolumeProgressChanged(VolumeChangeEvent.create(AudioManager.getInstance().getVolume()));
        volumeBoostSeek.setProgress((int) (PermissionChecker.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        leftRotate.setProgress((int) (PermissionChecker.getInstance().getLeftBalance() * leftRotate.getMax()));
        rightRotate.setProgress((int) (PermissionChecker.getInstance().getRightBalance() * rightRotate.getMax()));
        volumeBoostBox.setSelected(PermissionChecker.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(PermissionChecker.getInstance().isBalanceEnabled());

        // Permissions are checked only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            PermissionHelper.checkPermissions(this, false);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Branches in this first chain do not return, so super.applySkin still runs for these tags
        // after their colors are set.
        if ("equalizerToggleButton".equals(tag)) {
            ((EqualizerToggleButton) view).setSelectColor(skinAttributes.getThemeColor());
        } else if ("equalizerSeekBar".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 4f);
            SeekBar seekBar = (SeekBar) view;
            // Thumb uses the theme color when enabled and dark grey when disabled; the
            // equalizerSeekBar1 variant below uses the theme color in both states.
            seekBar.setThumbOverlayColor(ColorStateUtil.createEnabledStateList(skinAttributes.getThemeColor(), 0xff4d4d4d));
            seekBar.setProgressDrawable(createProgressDrawable(0x61686868, skinAttributes.getThemeColor(), radius));
        } else if ("equalizerSeekBar1".equals(tag)) {
            int radius = DensityUtils.dp2px(this, 4f);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbOverlayColor(ColorStateUtil.createEnabledStateList(skinAttributes.getThemeColor(), skinAttributes.getThemeColor()));
            seekBar.setProgressDrawable(createProgressDrawable(0x61686868, skinAttributes.getThemeColor(), radius));
        } else if ("equalizerSaveImage".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectedStateList(Color.WHITE, skinAttributes.getThemeColor(), 0xff808080));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorStateUtil.createSelectedStateList(Color.WHITE, skinAttributes.getThemeColor(), 0xff808080));
            }
        }
        // Rotate step bars are fully handled here, and returning true skips the superclass
        // skinning for them.
        if ("equalizerRotateStepBar".equals(tag)) {
            CustomRotateStepBar stepBar = (CustomRotateStepBar) view;
            stepBar.setMainGraduationTintList(ColorStateUtil.createSelectedStateList(0x61686868, skinAttributes.getThemeColor(), 0xff808080));
            stepBar.setIndicatorOverlayTintList(ColorStateUtil.createEnabledStateList(skinAttributes.getThemeColor(), 0xff808080));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    /**
     * Builds a two-layer drawable: a rounded background in startColor under a progress layer that
     * is endColor when enabled and grey when disabled.
     */
    public Drawable createProgressDrawable(@ColorInt int startColor, @ColorInt int endColor, int cornerRadius) {
        // 1. 底层背景
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(startColor);
        backgroundDrawable.setCornerRadius(cornerRadius);

        // 2. 可用时的进度条
        GradientDrawable progressGradient = new GradientDrawable();
        progressGradient.setCornerRadius(cornerRadius);
        progressGradient.setColor(endColor); // 高亮色

        // 3. 不可用时的进度条：灰色
        GradientDrawable progressDisableDrawable = new GradientDrawable();
        progressDisableDrawable.setCornerRadius(cornerRadius);
        progressDisableDrawable.setColor(0xff808080); // 不可用时灰色

        // 4. 状态列表
        StateListDrawable progressDrawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so the disabled entry is added
        // before the enabled one.
        progressDrawable.addState(ColorStateUtil.STATE_DISABLED, progressDisableDrawable);
        progressDrawable.addState(ColorStateUtil.STATE_ENABLED, progressGradient);

        // 5. LayerDrawable 组合：背景 + 进度
        Drawable[] layers = new Drawable[]{
                backgroundDrawable,
                progressDrawable
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Layers are tagged with the platform background and progress ids so a progress view can
        // tell the track from the fill.
        layerDrawable.setId(0, android.R.id.background); // 背景
        layerDrawable.setId(1, android.R.id.progress);   // 进度

        return layerDrawable;
    }

    @Override
    public void onRotateChanged(CustomRotateStepBar rotateView, int progress) {
        // Normalizes to 0–1 like the sliders. Bass boost and virtualizer pass true as the extra
        // argument, while the balance setters take only the value.
        float value = (float) progress / rotateView.getMax();
        if (rotateView == bassRotate) {
            PermissionChecker.getInstance().setBassBoost(value, true);
        } else if (rotateView == virtualRotate) {
            PermissionChecker.getInstance().setVirtualizer(value, true);
        } else if (rotateView == leftRotate) {
            PermissionChecker.getInstance().setLeftBalance(value);
        } else if (rotateView == rightRotate) {
            PermissionChecker.getInstance().setRightBalance(value);
        }

    }

    @Override
    public void onTouchStateChanged(CustomRotateStepBar rotateView, boolean touching) {
        // Same scroll interception handling as the slider tracking callbacks, driven by the dial's
        // touch state.
        scrollView.requestDisallowInterceptTouchEvent(touching);
    }

    /**
     * Keeps the volume slider in step with volume changes reported on the event bus; the raw
     * volume matches the max set from getMaxVolume in initView.
     */
    @bus.Subscribe
    public void onVolumeProgressChanged(VolumeChangeEvent event) {
        volumeSeek.setProgress(event.getVolume());
    }
}
