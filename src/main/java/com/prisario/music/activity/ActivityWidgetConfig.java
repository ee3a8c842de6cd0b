/*
 * Lets the user restyle one home-screen music widget and then save it. handleIntent works out
 * which kind of widget to edit, either from a classify extra or by looking it up from the
 * app-widget id. It then fetches the matching WidgetItem and hands it to bindWidget. bindWidget
 * rebuilds the live preview and syncs the theme tabs, theme list, style list and opacity bar to
 * the item's current style and theme. The click and seek listeners then change that same
 * WidgetItem in place, and saveWidget persists it through the remote controller. initView must
 * create the views and adapters before handleIntent runs, because bindWidget uses all of them.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.ZoomFrameLayout;

import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import util.IntentUtil;

import app.audio.AudioController;

import listener.ItemClickListener;

import skin.SkinAttributes;

import com.prisario.music.view.SpacingDecoration;
import widget.WidgetHelper;
import widget.WidgetItem;
import widget.WidgetStyle;
import widget.WidgetTheme;

import selector.ProductGroupManager;
import selector.ProductSelectCallback;

import util.ActivityLauncher;
import util.ColorStateUtil;
import util.DebugConfig;
import util.DeviceUtil;
import util.DrawableUtils;
import util.StatusBarUtil;

import adapter.WidgetQueueAdapter;
import app.adapter.WidgetStyleAdapter;
import app.adapter.WidgetThemeAdapter;

/**
 * Widget configuration screen: shows a preview of the widget and lets the
 * user pick its theme, style and background opacity before saving.
 */
public class ActivityWidgetConfig extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_config;
    }

    /**
     * The widget being edited; every listener writes into this object, and saveWidget stores it as
     * it stands.
     */
    private WidgetItem currentWidget;
    /**
     * Set only when the widget kind had to be looked up from the app-widget id; otherwise it stays
     * invalid and is left out of the result.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Background image of the current preview, found again on each bindWidget because the preview
     * is re-inflated; null when the style's layout has none.
     */
    private ImageView backgroundImage;

    private WidgetStyleAdapter styleAdapter;
    private WidgetThemeAdapter themeAdapter;
    private SeekBar opacitySeekBar;
    private TextView opacityText;
    private ZoomFrameLayout previewContainer;
    private NestedScrollView scrollView;
    private RecyclerView themeRecycler;
    private RecyclerView styleRecycler;
    private ProductGroupManager themeTabs;

    /**
     * Sizing rules:
     *   - 4×1, 4×2 and 4×3: fill (screen_width − 2 × widget_preview_margin_h).
     *   - 2×1: 45% of screen_width, height widget_2x1_height.
     *   - 3×2: 75% of screen_width, height widget_3x2_height.
     *   - 4×4 and List: square, based on widget_4x4_height.
     */
    private FrameLayout.LayoutParams createPreviewLayoutParams(String widgetClassify) {
        // Any classify not matched below, "4*1" included, takes the last branch. Example: on a
        // 1080 px wide screen "2*1" gives (int)(1080 × 0.45) = 486 px wide and "3*2" gives 810 px,
        // while heights always come from the dimen resources.
        int screenW = DeviceUtil.getScreenWidth(this);
        int width;
        int heightRes;
        if ("2*1".equals(widgetClassify)) {
            width = (int) (screenW * 0.45f);
            heightRes = R.dimen.widget_2x1_height;
        } else if ("3*2".equals(widgetClassify)) {
            width = (int) (screenW * 0.75f);
            heightRes = R.dimen.widget_3x2_height;
        } else if ("4*2".equals(widgetClassify)) {
            width = screenW - ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_preview_margin_h) * 2;
            heightRes = R.dimen.widget_4x2_height;
        } else if ("4*4".equals(widgetClassify)) {
            // Width reads the height dimen, which makes the 4*4 and List previews square.
            width = ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_4x4_height);
            heightRes = R.dimen.widget_4x4_height;
        } else if ("4*3".equals(widgetClassify)) {
            width = screenW - ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_preview_margin_h) * 2;
            heightRes = R.dimen.widget_4x3_height;
        } else if ("List".equals(widgetClassify)) {
            width = ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_4x4_height);
            heightRes = R.dimen.widget_4x4_height;
        } else { // 4*1 default
            width = screenW - ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_preview_margin_h) * 2;
            heightRes = R.dimen.widget_4x1_height;
        }
        int height = getResources().getDimensionPixelSize(heightRes);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Centres the preview inside the container whatever its computed width.
        params.gravity = Gravity.CENTER;
        return params;
    }

    private void saveWidget() {
        // The widget is persisted before the result is set and the screen closes.
        AudioController.getInstance().getRemoteController().save(currentWidget);
        Intent intent = new Intent();
        // 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so an unset or invalid id is left out of the
        // result. widgetId is read from the intent only when the intent carries no classify.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        BaseBundle bundle = IntentUtil.getExtras(intent);
        // An explicit classify extra takes priority; the app-widget id is consulted only when it
        // is absent.
        String widgetClassify = bundle.getString("KEY_WIDGET_CLASSIFY", null);
        // Reset on every call so that an id from an earlier intent delivered through onNewIntent
        // cannot carry over into the next save.
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (widgetClassify == null) {
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            widgetClassify = WidgetHelper.getClassify(this, widgetId);
        }
        if (DebugConfig.DEBUG) {
            Log.e("ActivityWidgetConfig", "handleIntent widgetClassify:" + widgetClassify);
        }
        // No classify from either source leaves nothing to edit, so the screen closes without
        // binding.
        if (widgetClassify == null) {
            finish();
        } else {
            currentWidget = AudioController.getInstance().getRemoteController().findWidget(widgetClassify);
            if (DebugConfig.DEBUG) {
                Log.e("ActivityWidgetConfig", "handleIntent widgetStyle:" + currentWidget.getStyle());
            }
            bindWidget(currentWidget);
        }
    }

    private void bindWidget(WidgetItem widgetItem) {
        String classify = widgetItem.getClassify();
        WidgetStyle currentStyle = widgetItem.getStyle();
        WidgetTheme currentTheme = currentStyle.getTheme();

        // Clears any earlier preview so that a style change replaces it rather than stacking on
        // it; inflating with the container as parent but not attaching lets addView apply the
        // computed size.
        previewContainer.removeAllViews();
        View preview = getLayoutInflater().inflate(currentStyle.getLayoutRes(), previewContainer, false);
        previewContainer.addView(preview, createPreviewLayoutParams(classify));
        // Colours are applied before the queue adapter is created below, so the ListView branch
        // there finds no adapter; the new WidgetQueueAdapter receives the style through its
        // constructor instead.
        applyThemeColors(preview, currentStyle);

        ViewFlipper playPauseFlipper = (ViewFlipper) previewContainer.findViewById(R.id.widget_flipper_play_pause);
        // Lookups return null when the chosen style's layout lacks that view, so each one is
        // checked before use.
        if (playPauseFlipper != null) {
            playPauseFlipper.setDisplayedChild(1);
        }
        ListView queueView = (ListView) previewContainer.findViewById(R.id.widget_queue);
        if (queueView != null) {
            queueView.setAdapter(new WidgetQueueAdapter(getLayoutInflater(), currentStyle));
        }
        backgroundImage = (ImageView) previewContainer.findViewById(R.id.widget_background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(currentTheme.getImageRes());
            backgroundImage.setAlpha(currentTheme.getAlpha());
        }

        // Select the tab that holds the current theme and load its themes.
        int tabIndex = currentTheme.getTabIndex() != 0 ? 1 : 0;
        // Any non-zero tab index maps to tab 1, for example 2 becomes 1. The listener is called
        // directly after switching, so themeAdapter already holds that tab's themes when the index
        // search below runs.
        if (tabIndex != themeTabs.getSelectedIndex()) {
            themeTabs.setSelectedIndex(tabIndex);
            themeTabListener.onSelected(themeTabs.getTabViews().get(tabIndex), tabIndex);
        }

        // Highlight the item matching the current theme and scroll to it.
        themeAdapter.setExtra(currentTheme);
        // Matching uses equals, so the current theme need not be the same instance as the list
        // item; -1 means the theme is not in the loaded tab.
        int index = ListUtil.findIndex(themeAdapter.getItems(), item -> currentTheme.equals(item));
        if (index != -1) {
            RecyclerView.ItemAnimator itemAnimator = themeRecycler.getItemAnimator();
            if (itemAnimator != null) {
                LinearLayoutManager layoutManager =  (LinearLayoutManager) themeRecycler.getLayoutManager();
                // A far jump skips the move animation. With first visible position 2 and target 10
                // the gap is 8 > 5, so the duration is 0; a target of 6 keeps 250 ms.
                if (layoutManager != null && Math.abs(layoutManager.findFirstVisibleItemPosition() - index) > 5) {
                    itemAnimator.setMoveDuration(0);
                } else {
                    itemAnimator.setMoveDuration(250);
                }
            }
            themeRecycler.scrollToPosition(index);
        }

        // The style list is refilled for this widget kind on every bind, and the selection comes
        // from the item's own style.
        styleAdapter.setItems(WidgetHelper.getStyles(this, classify));
        styleAdapter.setExtra(widgetItem.getStyle());
        int styleIndex = styleAdapter.indexOfSelected();
        if (styleIndex >= 0) {
            styleRecycler.scrollToPosition(styleIndex);
        }

        opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);
        // Progress mirrors the theme alpha scaled to the bar's range: alpha 0.6 with a max of 100
        // gives 60.
        opacitySeekBar.setProgress((int) (currentTheme.getAlpha() * opacitySeekBar.getMax()));

        // Listeners and the save handler are reassigned on each bind; they read currentWidget when
        // fired, so they act on the latest item.
        themeAdapter.setItemClickListener(styleSelectListener);
        styleAdapter.setItemClickListener(itemSelectListener);

        findViewById(R.id.widget_save).setOnClickListener(v -> saveWidget());
    }

    /**
     * Recolours the listed views of a preview from the style's colour table, using the theme's
     * dark flag, and picks the action by view type; ids missing from the layout are skipped.
     */
    private void applyThemeColors(View preview, WidgetStyle widgetStyle) {
        int[] viewIds = new int[]{R.id.widget_title, R.id.widget_artist, R.id.widget_queue_info,
                R.id.widget_favorite_unselected, R.id.widget_previous, R.id.widget_next, R.id.widget_play,
                R.id.widget_pause, R.id.widget_mode_random, R.id.widget_mode_loop, R.id.widget_setting,
                R.id.widget_queue, R.id.widget_visualizer, R.id.widget_progress_flipper};
        // isDark also picks the ViewFlipper child: 1 when dark, 0 otherwise.
        boolean isDark = widgetStyle.getTheme().isDark();
        for (int viewId : viewIds) {
            View view = preview.findViewById(viewId);
            if (view != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(widgetStyle.getColor(viewId, isDark));
                } else if (view instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(widgetStyle.getColor(viewId, isDark)));
                } else if (view instanceof ListView) {
                    WidgetQueueAdapter adapter = (WidgetQueueAdapter) ((ListView) view).getAdapter();
                    if (adapter != null) {
                        adapter.setStyle(widgetStyle);
                    }
                } else if (view instanceof ViewFlipper) {
                    ((ViewFlipper) view).setDisplayedChild(isDark ? 1 : 0);
                }
            }
        }
    }

    /**
     * Attached to themeAdapter in bindWidget, so the items it receives are WidgetTheme values.
     */
    private final ItemClickListener styleSelectListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, View view, int position) {
            onThemeClick((WidgetTheme) item, view, position);
        }

        private void onThemeClick(WidgetTheme theme, View view, int position) {
            // copyFrom writes the picked theme into the style's existing theme object, so
            // currentWidget carries the change without swapping the theme instance.
            currentWidget.getStyle().getTheme().copyFrom(theme);
            themeAdapter.setExtra(theme);
            if (backgroundImage != null) {
                backgroundImage.setImageResource(theme.getImageRes());
                backgroundImage.setAlpha(theme.getAlpha());
            }
            // Only the colours, background and opacity are refreshed here; the preview layout is
            // kept because the style has not changed.
            applyThemeColors(previewContainer, currentWidget.getStyle());
            int progress = (int) (theme.getAlpha() * opacitySeekBar.getMax());
            opacitySeekBar.setProgress(progress);
        }
    };

    /**
     * Attached to styleAdapter in bindWidget, so the items it receives are WidgetStyle values.
     */
    private final ItemClickListener itemSelectListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, View view, int position) {
            onStyleClick((WidgetStyle) item, view, position);
        }

        private void onStyleClick(WidgetStyle widgetStyle, View view, int position) {
            currentWidget.setStyle(widgetStyle);
            styleAdapter.setExtra(widgetStyle);
            // The new style starts from its default theme, discarding earlier edits to it.
            // bindWidget then re-inflates, since the preview layout comes from the style.
            widgetStyle.getTheme().copyFrom(widgetStyle.getDefaultTheme());
            bindWidget(currentWidget);
        }
    };

    private final SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags write the alpha back; calls with fromUser false only refresh the
            // label. Example: progress 40 of max 100 gives alpha 0.4.
            if (fromUser) {
                float alpha = progress / (float) seekBar.getMax();
                currentWidget.getStyle().getTheme().setAlpha(alpha);
                if (backgroundImage != null) {
                    backgroundImage.setAlpha(alpha);
                }
            }
            // Shows the raw progress value followed by a percent sign.
            opacityText.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the scroll view from intercepting touches while the thumb is dragged, so the
            // drag is not turned into scrolling; onStopTrackingTouch releases it again.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }
    };

    private final ProductSelectCallback themeTabListener = new ProductSelectCallback() {
        @Override
        public boolean onSelected(View tab, int position) {
            // Position 0 loads getThemes(true, false) and any other position loads
            // getThemes(false, true); returning true accepts the selection.
            if (position == 0) {
                themeAdapter.setItems(WidgetHelper.getThemes(true, false));
            } else {
                themeAdapter.setItems(WidgetHelper.getThemes(false, true));
            }
            return true;
        }
    };

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        findViewById(R.id.widget_back).setOnClickListener(v -> onBackPressed());
        previewContainer = findViewById(R.id.widget_preview_container);
        scrollView = findViewById(R.id.widget_scroll_view);

        // Theme tabs.
        themeTabs = new ProductGroupManager();
        // Tab 0 is selected before the callback is set, which matches the themes loaded into
        // themeAdapter below.
        themeTabs.bindTabs(view, R.id.widget_theme_tab_color, R.id.widget_theme_tab_image);
        themeTabs.setSelectedIndex(0);
        themeTabs.setSelectCallback(themeTabListener);

        // Both lists share the same start margin and item spacing.
        int marginStartPx = ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_config_content_margin_start);
        int itemSpacePx = ActivityLauncher.getDimensionPixelSize(this, R.dimen.widget_config_item_space);

        themeRecycler = findViewById(R.id.widget_theme_recycler);
        themeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeRecycler.addItemDecoration(new SpacingDecoration(marginStartPx, itemSpacePx));
        themeAdapter = new WidgetThemeAdapter(getLayoutInflater());
        themeAdapter.setItems(WidgetHelper.getThemes(true, false));
        themeRecycler.setAdapter(themeAdapter);

        styleRecycler = findViewById(R.id.widget_style_recycler);
        styleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        styleRecycler.addItemDecoration(new SpacingDecoration(marginStartPx, itemSpacePx));
        styleAdapter = new WidgetStyleAdapter(getLayoutInflater());
        styleRecycler.setAdapter(styleAdapter);

        opacitySeekBar = findViewById(R.id.widget_opacity_seek);
        opacityText = findViewById(R.id.widget_opacity_seek_text);

        // Runs last because bindWidget needs every view and adapter set up above.
        handleIntent(getIntent());
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The root view is shown only once the enter transition has finished.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent rebinds the screen for whichever widget it names.
        handleIntent(intent);
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object viewType, View view) {
        // Each branch styles one tagged view and returns true to skip the default handling; any
        // other type falls through to the base class.
        if ("backButton".equals(viewType)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorStateList.valueOf(skinAttributes.getIconColor()));
            view.setBackground(DrawableUtils.createSelector(0,
                    skinAttributes.getBackgroundColor()));
            return true;
        }
        if ("saveButton".equals(viewType)) {
            view.setBackground(DrawableUtils.createRoundStrokeDrawable(
                    skinAttributes.getPrimaryColor(), 0x33ffffff, 1000));
            return true;
        }
        if ("seekBar".equals(viewType)) {
            Drawable seekBarDrawable = DrawableUtils.createProgressDrawable(
                    skinAttributes.isDark() ? 0x26000000 : 0x26ffffff,
                    skinAttributes.getPrimaryColor(), 20);
            ((SeekBar) view).setProgressDrawable(seekBarDrawable);
            return true;
        }
        if ("selectContainer".equals(viewType)) {
            view.setBackground(DrawableUtils.createRoundDrawable(1000,
                    skinAttributes.isDark() ? 0x1a000000 : 0x1affffff));
            return true;
        }
        if ("selectItem".equals(viewType)) {
            ((TextView) view).setTextColor(ColorStateUtil.createColorStateList(
                    skinAttributes.getIconColor(), -1));
            view.setBackground(ColorStateUtil.createSelectorDrawable(
                    DrawableUtils.createRoundStrokeDrawable(0,
                            skinAttributes.getBackgroundColor(), 1000),
                    DrawableUtils.createRoundStrokeDrawable(skinAttributes.getPrimaryColor(),
                            0x33ffffff, 1000),
                    null));
            return true;
        }
        return super.applySkin(skinAttributes, viewType, view);
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        // Dark skins get one colour; otherwise skin types 0 and 1 share a second colour and all
        // other types get a third.
        return skinAttributes.isDark() ? 0x0d000000 :
                (skinAttributes.getType() == 1 ||
                        skinAttributes.getType() == 0) ? 0x33000000 : 0x4d000000;
    }
}
