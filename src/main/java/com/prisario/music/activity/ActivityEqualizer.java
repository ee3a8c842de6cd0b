/*
 * Runs the equalizer screen: a toggle with a horizontal list of band sliders, bass and virtualizer
 * knobs, left and right balance knobs, system volume and volume boost sliders, and a reverb
 * picker. Knobs, sliders and toggles write straight to the EqualizerManager or VolumeManager
 * singletons. Changes come back through the event bus (onEqualizerChanged) and the volume
 * listener, both registered at the end of initView and released in onDestroy. Preset, edit, save,
 * reverb and help dialogs open through EqualizerController, each click gated by ClickGuard. Touch
 * callbacks from knobs and sliders tell the scroll containers to stop intercepting, so drags are
 * not taken over as scrolls.
 */
package com.prisario.music.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomRotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import app.adapter.EqualizerAdapter;
import app.dialog.builder.PermissionHelper;
import app.dialog.builder.ThemeUtil;
import app.ui.EqualizerStyles;
import app.ui.SelectBoxTouchHandler;

import bus.EventBus;

import equalizer.EqualizerController;
import app.equalizer.EqualizerManager;
import app.equalizer.EqualizerModel;
import equalizer.EqualizerUtils;

import player.VolumeManager;

import app.effect.EqualizerSupport;

import free.mediaplayer.mp3.audio.music.R;

import util.ClickGuard;
import util.StatusBarUtil;
import util.ViewUtil;

import bus.Subscribe;

import skin.SkinAttributes;
import app.theme.ThemeManager;

public class ActivityEqualizer extends BaseActivity implements CustomRotateStepBar.OnRotateChangedListener,
        SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        VolumeManager.VolumeListener {

    private NestedScrollView scrollView;
    private TextView equalizerText;
    private TextView reverbText;
    private ImageView saveButton;
    private CustomRotateStepBar bassRotate;
    private CustomRotateStepBar virtualRotate;
    private CustomRotateStepBar leftRotate;
    private CustomRotateStepBar rightRotate;
    private SeekBar volumeSeek;
    private SeekBar volumeBoostSeek;
    private TextView volumeProgressText;
    private TextView volumeBoostProgressText;
    private SelectBox balanceBox;
    private SelectBox equalizerBox;
    private SelectBox volumeBoostBox;
    private RecyclerView recyclerView;
    EqualizerAdapter presetAdapter;
    private SmoothLinearLayoutManager layoutManager;
    /**
     * Sees every touch before the views do, through dispatchTouchEvent. It is given the equalizer
     * toggle plus a set of views passed as exemptions.
     */
    private SelectBoxTouchHandler gestureHelper;
    /**
     * Set by any movement of the left or right knob and cleared when a new touch on either knob
     * starts. A touch that moves neither knob therefore does not trigger saveBalance on release.
     */
    private boolean userAdjustingRotate;
    private EqualizerController equalizerController;

    /**
     * Used while a knob or slider is dragged so the NestedScrollView does not take the gesture
     * over as a vertical scroll.
     */
    private void setScrollInterceptDisallowed(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Toggles the enabled state, not the visibility, of the four equalizer edit groups together.
     */
    private void setEditPanelVisible(boolean visible) {
        ViewUtil.setEnabledState(findViewById(R.id.equalizer_edit_parent), visible);
        ViewUtil.setEnabledState(findViewById(R.id.equalizer_seek_parent), visible);
        ViewUtil.setEnabledState(findViewById(R.id.equalizer_bass_parent), visible);
        ViewUtil.setEnabledState(findViewById(R.id.equalizer_reverb_layout), visible);
    }

    private void setBalanceEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        findViewById(R.id.equalizer_left_text).setEnabled(enabled);
        findViewById(R.id.equalizer_right_text).setEnabled(enabled);
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeek.setEnabled(enabled);
    }

    @Override
    public void onTouchStateChanged(CustomRotateStepBar customRotateStepBar, boolean isTracking) {
        // Every knob, bass and virtualizer included, blocks scroll interception for as long as it
        // is being dragged.
        setScrollInterceptDisallowed(isTracking);
        // Balance is saved once per gesture rather than per step. Start of tracking resets the
        // flag, onRotateChanged sets it, and release saves only if it was set.
        if (customRotateStepBar == leftRotate || customRotateStepBar == rightRotate) {
            if (isTracking) {
                userAdjustingRotate = false;
            } else if (userAdjustingRotate) {
                // The balance is committed once the user releases a rotated knob.
                EqualizerManager.getInstance().saveBalance();
            }
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean selected, boolean isTracking) {
        // For each box, the third argument sets the enabled state of the matching controls and is
        // the value passed on. The second argument only decides whether the change is written to
        // EqualizerManager, so when it is false only the widgets change.
        if (equalizerBox == selectBox) {
            setEditPanelVisible(isTracking);
            if (selected) {
                EqualizerManager.getInstance().setEqualizerEnabled(isTracking, true);
            }
        } else if (volumeBoostBox == selectBox) {
            setVolumeBoostEnabled(isTracking);
            if (selected) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(isTracking, true);
            }
        } else if (balanceBox == selectBox) {
            setBalanceEnabled(isTracking);
            if (selected) {
                EqualizerManager.getInstance().setBalanceEnabled(isTracking, true);
            }
        }
    }

    public void showReverbPreset(int preset) {
        // The preset index selects from a string array resource, and an index outside the array
        // throws ArrayIndexOutOfBoundsException.
        String[] verb = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(verb[preset]);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A band slider sits inside both the horizontal recycler and the outer scroll view, so
        // both must stop intercepting while it is dragged. Start and stop of tracking set and
        // clear the pair together.
        recyclerView.requestDisallowInterceptTouchEvent(false);
        setScrollInterceptDisallowed(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        recyclerView.requestDisallowInterceptTouchEvent(true);
        setScrollInterceptDisallowed(true);
    }

    @Override
    public void onRotateChanged(CustomRotateStepBar customRotateStepBar, int progress) {
        // Knob progress is normalised to 0..1 before storing; for example, progress 30 on a knob
        // with max 100 gives 0.3. Unlike bass and virtualizer, balance values are not saved here;
        // the call only marks the touch as moved.
        float value = progress / (float) customRotateStepBar.getMax();
        if (customRotateStepBar == bassRotate) {
            EqualizerManager.getInstance().setBassBoost(value, true);
        } else if (customRotateStepBar == virtualRotate) {
            EqualizerManager.getInstance().setVirtualizer(value, true);
        } else if (customRotateStepBar == leftRotate) {
            userAdjustingRotate = true;
            EqualizerManager.getInstance().setLeftBalance(value);
        } else if (customRotateStepBar == rightRotate) {
            userAdjustingRotate = true;
            EqualizerManager.getInstance().setRightBalance(value);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(findViewById(R.id.status_bar_space));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer_sound_effect);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ThemeUtil.applyToolbarTheme(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(new EqualizerMenuListener(this));
        // The equalizer-type menu entry is made visible only when EqualizerSupport reports support
        // for 1. Otherwise it keeps the visibility set in the menu resource.
        if (EqualizerSupport.isSupported(1)) {
            toolbar.getMenu().findItem(R.id.menu_equalizer_type).setVisible(true);
        }
        equalizerController = new EqualizerController(this);

        scrollView = findViewById(R.id.equalizer_scroll_view);

        equalizerText = findViewById(R.id.equalizer_text);
        View equalizerTextLayout = findViewById(R.id.equalizer_text_layout);
        equalizerTextLayout.setOnClickListener(this);
        equalizerBox = findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);

        recyclerView = findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerAdapter(this);
        // The band count is set before the adapter is attached, so it builds one slider per band.
        // EqualizerMenuListener sets it again after the type changes.
        presetAdapter.setBandCount(EqualizerUtils.getBands());
        presetAdapter.setSeekBarListener(this);
        layoutManager = new SmoothLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(presetAdapter);
        layoutManager.setRecyclerView(recyclerView);

        bassRotate = findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        volumeProgressText = findViewById(R.id.equalizer_volume_progress_des);
        volumeSeek = findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setOnSeekBarChangeListener(this);

        volumeBoostProgressText = findViewById(R.id.equalizer_volume_boost_progress_des);
        volumeBoostSeek = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);

        reverbText = findViewById(R.id.equalizer_reverb);
        View reverbLayout = findViewById(R.id.equalizer_reverb_layout);
        reverbLayout.setOnClickListener(this);
        showReverbPreset(EqualizerManager.getInstance().getReverbIndex());
        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = findViewById(R.id.equalizer_left_rotate);
        // Saved balance fractions are turned back into knob steps by truncation; for example,
        // 0.555 with max 100 gives 55. The listener is attached after this restore, so the restore
        // cannot reach onRotateChanged from here.
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeftBalance() * leftRotate.getMax()));
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = findViewById(R.id.equalizer_right_rotate);
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRightBalance() * rightRotate.getMax()));
        rightRotate.setOnRotateChangedListener(this);

        refreshViews();
        // The remaining controls are restored the same way, with the fraction times max truncated
        // to int.
        volumeSeek.setProgress((int) (VolumeManager.getInstance().getVolumeFraction() * volumeSeek.getMax()));
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBassBoost() * bassRotate.getMax()));
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);
        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());

        View equalizerEdit = findViewById(R.id.equalizer_edit);
        equalizerEdit.setOnClickListener(this);
        saveButton = findViewById(R.id.equalizer_save);
        saveButton.setOnClickListener(this);


        // Created after every view it is given exists, since those views are passed in by
        // reference.
        gestureHelper = new SelectBoxTouchHandler(this);
        gestureHelper.setSelectBox(equalizerBox);
        gestureHelper.addExemptViews(recyclerView, equalizerTextLayout, equalizerEdit, saveButton, reverbLayout, bassRotate, virtualRotate);
        showReverbPreset(EqualizerManager.getInstance().getReverbIndex());
        // Calls the bus handler directly with a built event, so the first draw goes through the
        // same code as later equalizer updates.
        onEqualizerChanged(new EqualizerModel.EqualizerEvent(true, true, false, true));
        // Registration comes after every view the handlers touch has been set up. Both
        // registrations are undone in onDestroy.
        EventBus.getInstance().register(this);
        VolumeManager.getInstance().addListener(this);

        onThemeChanged(ThemeManager.getInstance().getCurrentSkin());
        // The permission check runs only on a fresh start, so recreating the activity, for example
        // after rotation, does not prompt again.
        if (savedInstanceState == null) {
            PermissionHelper.checkPermissions(this, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the helper consumes an event, no child view receives it; otherwise normal dispatch
        // runs.
        return gestureHelper.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int curProgress, boolean fromUser) {
        // Only user changes write to the managers. Any change reported here, from the user or not,
        // refreshes the percentage labels below.
        if (fromUser) {
            float value = curProgress / (float) seekBar.getMax();
            if (seekBar == volumeSeek) {
                VolumeManager.getInstance().setVolume(value);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(value, true);
            } else {
                // Any other seek bar is one of the band sliders in the recycler.
                int index = (Integer) seekBar.getTag(R.id.seek_bar_index);
                // The slider must carry an Integer band index under R.id.seek_bar_index, and a
                // missing tag fails when it is unboxed. EqualizerUtils converts the 0..1 position
                // into a band level.
                EqualizerManager.getInstance().getEqualizer().setBandLevel(index, EqualizerUtils.toBandLevel(value));
            }
        }
        // Labels show a rounded percentage; for example, progress 37 of max 50 gives 74%. Band
        // sliders get no label here.
        int progress = Math.round(curProgress / (float) seekBar.getMax() * 100);
        if (seekBar == volumeSeek) {
            volumeProgressText.setText(progress + "%");
        } else if (seekBar == volumeBoostSeek) {
            volumeBoostProgressText.setText(progress + "%");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onVolumeChanged() {
        // While the user holds the slider, outside volume changes are ignored so the thumb does
        // not jump under the finger.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (VolumeManager.getInstance().getVolumeFraction() * volumeSeek.getMax()));
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four targets opens its dialog only when ClickGuard.canClick allows it.
        // Clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.equalizer_edit:
                if (ClickGuard.canClick()) {
                    equalizerController.showEditDialog();
                }
                break;

            case R.id.equalizer_reverb_layout:
                if (ClickGuard.canClick()) {
                    equalizerController.showReverbDialog();
                }
                break;

            case R.id.equalizer_save:
                if (ClickGuard.canClick()) {
                    equalizerController.showSaveDialog();
                }
                break;

            case R.id.equalizer_text_layout:
                if (ClickGuard.canClick()) {
                    equalizerController.showPresetDialog();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one help entry with no item id. onOptionsItemSelected answers every item with the
        // help dialog, while the toolbar's own menu goes to EqualizerMenuListener.
        menu.add(R.string.help);
        return true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        VolumeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerModel.EqualizerEvent event) {
        // The model is fetched on each event, so the name and tint reflect the preset that is
        // current now.
        EqualizerModel model = EqualizerManager.getInstance().getEqualizer();
        if (event.isEnabledChanged()) {
            equalizerBox.setSelected(EqualizerManager.getInstance().isEqualizerEnabled());
            if (presetAdapter != null) {
                presetAdapter.refreshEnabledStates();
            }
            // The save button takes the theme colour only when the equalizer is on and the preset
            // is marked edited; otherwise it is white.
            if (EqualizerManager.getInstance().isEqualizerEnabled()) {
                ImageViewCompat.setImageTintList(saveButton, ColorStateList.valueOf(model.getPreset().isEdited() ? ThemeManager.getInstance().getCurrentSkin().getThemeColor() : Color.WHITE));
            } else {
                ImageViewCompat.setImageTintList(saveButton, ColorStateList.valueOf(Color.WHITE));
            }
        }
        // This branch runs after the enabled branch. When both flags are set, its tint is the one
        // that stays.
        if (event.isPresetChanged()) {
            equalizerText.setText(model.getPreset().getName(this));
            if (EqualizerManager.getInstance().isEqualizerEnabled() && model.getPreset().isEdited()) {
                ImageViewCompat.setImageTintList(saveButton, ColorStateList.valueOf(ThemeManager.getInstance().getCurrentSkin().getThemeColor()));
            } else {
                ImageViewCompat.setImageTintList(saveButton, ColorStateList.valueOf(Color.WHITE));
            }
        }
        if (event.isBandValueChanged()) {
            // A band-value change makes the adapter reset its slider states. The null check covers
            // events that arrive before the adapter exists.
            if (presetAdapter != null) {
                presetAdapter.resetBandStates();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ClickGuard.canClick()) {
            equalizerController.showHelpDialog();
        }
        return true;
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttribute, Object tag, View view) {
        // All skinning here is delegated to EqualizerStyles, and unlike the effect-group screen,
        // unhandled tags are not passed to the base class.
        return EqualizerStyles.bindEqualizerView(skinAttribute, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttribute) {
        // Reapplies the skin across the whole view tree, then styles the system bars only when the
        // base class allows it, choosing light bars from the skin.
        ThemeManager.getInstance().applySkin(rootView, this);
        if (shouldApplySystemBars()) {
            StatusBarUtil.setSystemBarStyle(this, false, 0, false, useLightSystemBars(skinAttribute));
        }
    }
}
