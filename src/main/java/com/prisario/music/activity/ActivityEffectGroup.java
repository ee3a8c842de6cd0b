/*
 * Shows a scrolling list of effect groups under a toolbar whose background darkens as the list
 * scrolls. initView builds the list and its presenter, then passes the current equalizer preset
 * through onEvent, so the first draw uses the same path as later PresetEvent updates. The
 * presenter also hears of volume changes through the VolumeManager listener that initView
 * registers and onDestroy removes. applySkin styles tagged views with the theme colour.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import app.adapter.EffectAdapter;
import helper.EffectGroupPresenter;

import app.equalizer.EqualizerManager;

import player.VolumeManager;

import event.PresetEvent;

import free.mediaplayer.mp3.audio.music.R;

import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

import skin.SkinAttributes;

public class ActivityEffectGroup extends BaseActivity implements VolumeManager.VolumeListener {
    private RecyclerView recyclerView;
    private EffectAdapter adapter;
    /**
     * Owns the item list given to the adapter and receives preset and volume changes. It is
     * created in initView, and onEvent and onVolumeChanged rely on it existing.
     */
    private EffectGroupPresenter effectGroupPresenter;
    /**
     * Read by updateToolbarAlpha for the scroll offset. It is replaced each time
     * setupLayoutManager runs.
     */
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private Toolbar toolbar;
    private View toolbarParent;


    // Fades the toolbar background in over the first third of its height of scrolling.
    private void updateToolbarAlpha() {
        // Before layout the height is 0, so totalScroll is 0 and the toolbar stays fully
        // transparent. Example: a 240 px parent gives 80; an offset of 20 gives alpha 0.25,
        // written as (int)(0.25 * 255) = 63; offsets of 80 or more give 255.
        int totalScroll = toolbarParent.getHeight() / 3;
        float alpha = 0;
        if (totalScroll > 0) {
            int y = layoutManager.computeVerticalScrollOffset(null);
            if (y > 0) {
                alpha = y > totalScroll ? 1 : y / (float) totalScroll;
            }
        }
        // Only the alpha byte of this colour is replaced, so the RGB stays the same at every
        // scroll position.
        int color = 0xff1f1f1f;
        toolbarParent.setBackgroundColor(androidx.core.graphics.ColorUtils.setAlphaComponent(color, (int) (alpha * 255)));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityEffectGroup.class));
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // The adapter check drops events that arrive before initView has built the list. The
        // presenter is created just before the adapter, so it is non-null whenever this check
        // passes. The presenter updates its state first, then the adapter redraws the selection.
        if (object instanceof PresetEvent && adapter != null) {
            effectGroupPresenter.update((PresetEvent) object);
            adapter.refreshSelection();
        }
    }

    /**
     * Can be called before initView, because it returns early while recyclerView is null. Any
     * previous decoration is removed before the new manager is installed.
     */
    public void setupLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // The new manager is stored in the field as well as set on the RecyclerView, so
        // updateToolbarAlpha reads the manager that is actually in use.
        layoutManager = new OffsetLinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        toolbarParent = view.findViewById(R.id.toolbar_parent);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = view.findViewById(R.id.effect_group_recycle_view);

        setupLayoutManager();
        // Each scroll step recomputes the fade from the manager's absolute offset rather than from
        // dy, so fast flings and reversals still land on the right alpha.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // The presenter must exist before the adapter, because the adapter is built from the
        // presenter's item list.
        effectGroupPresenter = new EffectGroupPresenter(this, recyclerView);
        adapter = new EffectAdapter(getLayoutInflater(), effectGroupPresenter.getItems());
        recyclerView.setAdapter(adapter);

        // Runs the event handler once with the current preset so the initial selection goes
        // through the same code as later PresetEvent deliveries.
        onEvent(new PresetEvent(EqualizerManager.getInstance().getCurrentPreset()));
        // Registered after the presenter exists, because onVolumeChanged calls it without a null
        // check.
        VolumeManager.getInstance().addListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onVolumeChanged() {
        effectGroupPresenter.refreshVolume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
            // Nothing changes unless the current manager is a GridLayoutManager. In that case the
            // grid shows 5 columns in landscape and 3 otherwise, and any decoration is removed and
            // added back so it is applied again.
            if (mgr instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) mgr).setSpanCount(spanCount);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the VolumeManager singleton from calling into
        // a destroyed activity.
        VolumeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttribute, Object tag, View view) {
        // Each recognised tag styles its view and returns true, and any other tag falls through to
        // the base class. The casts assume the tagged view has the expected type, so a tag on the
        // wrong widget throws ClassCastException.
        if ("groupBoost".equals(tag)) {
            // A 50 dp corner radius with a 1.5 dp stroke draws a pill outline. The selector pairs
            // a translucent white outline with a theme-coloured one, and the text uses the same
            // two colours.
            int radius = DensityUtils.dp2px(this, 50);
            int width = DensityUtils.dp2px(this, 1.5f);
            ViewUtil.setBackground(view, ColorStateUtil.createSelector(
                    DrawableUtils.createStrokeDrawable(radius, width, 0xb3ffffff, 0x1affffff),
                    DrawableUtils.createStrokeDrawable(radius, width, skinAttribute.getThemeColor(), 0x1affffff), null));
            ((TextView) view).setTextColor(ColorStateUtil.createColorStateList(0xb3ffffff, skinAttribute.getThemeColor()));
            return true;
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(ColorStateUtil.createColorStateList(0xb3ffffff, skinAttribute.getThemeColor()));
            return true;
        } else if ("groupSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skinAttribute.getThemeColor());
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, skinAttribute.getThemeColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(tag)) {
            SelectBox selectBox = (SelectBox) view;
            ImageViewCompat.setImageTintList(selectBox, ColorStateUtil.createColorStateList(0xb3ffffff, skinAttribute.getThemeColor()));
            return true;
        } else if ("effectStroke".equals(tag)) {
            // A new drawable is built on each call, so each tagged view gets its own 1.5 dp stroke
            // in the theme colour with 10 dp corners.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtils.dp2px(this, 1.5f), skinAttribute.getThemeColor());
            drawable.setCornerRadius(DensityUtils.dp2px(this, 10));
            ViewUtil.setBackground(view, drawable);
            return true;
        }
        return super.applySkin(skinAttribute, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttribute) {
        // Only the status bar style is updated here.
        StatusBarUtil.setStatusBarStyle(this, false);
    }
}
