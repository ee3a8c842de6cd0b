/*
 * Lets the user tune a picture theme's mask opacity, blur level and, for source type 1, its
 * picture, over a live preview built from MainFragment and MainControlFragment2. initData copies
 * the theme handed over through ArgsStore, or the current skin, into editingTheme. The seek bars
 * and buttons change only that copy, and blur or picture changes reload a blurred bitmap through
 * the base class's executeTask, loadData and onDataLoaded path. Save hands off to SaveThemeTask,
 * which reads sourceTheme and editingTheme from this instance, so both fields must stay set; close
 * finishes without saving.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import free.mediaplayer.mp3.audio.music.R;
import app.audio.MusicUtil;
import app.music.ui.MainControlFragment2;
import app.music.ui.MainFragment;
import app.theme.BitmapUtils;
import app.theme.PictureColorTheme;

import data.AsyncRunner;

import wrapper.MultiDataWrapper;

import app.artwork.AlbumArtHelper;

import skin.SkinAttributes;
import skin.SkinManager;

import base.BaseFragment;

import util.CornerUtils;

import app.util.ArgsStore;
import util.DensityUtils;
import util.DeviceUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityThemeEdit extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Theme passed in, or the current skin; it is not edited here, and SaveThemeTask uses it as
     * the entry to replace.
     */
    PictureColorTheme sourceTheme;
    /**
     * Working copy that every control edits and that this screen applies as its skin.
     */
    PictureColorTheme editingTheme;
    private ScaleRelativeLayout scaleLayout;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    /**
     * Request time in milliseconds of the newest preview applied, so older results that arrive
     * later can be dropped.
     */
    private long lastBitmapTime;

    private void saveTheme() {
        // The screen is left first, and the save then runs in SaveThemeTask; the Application is
        // passed as the context for loading resources.
        onBackPressed();
        Application app = getApplication();
        AsyncRunner.execute(new SaveThemeTask(this, app));
    }

    private void setImagePath(String imagePath) {
        this.editingTheme.setPicturePath(imagePath);
        // A new picture path needs a fresh blurred bitmap, so the preview is reloaded.
        refreshPreview();
    }

    public void onCropCancel() {
    }

    @Override
    protected Bitmap loadData(Object data) {
        MultiDataWrapper multiData = (MultiDataWrapper) data;
        // Slot 1 holds the picture path and slot 2 the sample size, as refreshPreview packs them;
        // slot 0, the request time, is read in onDataLoaded.
        return BitmapUtils.loadBlurredBitmap((String) multiData.get(1), (Integer) multiData.get(2));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        ((CustomFloatingActionButton) findViewById(R.id.main_float_button)).setShowEnabled(false);
        ((RecyclerLocationView) findViewById(R.id.recyclerview_location)).setAllowShown(false);
        this.scaleLayout = rootView.findViewById(R.id.scale_relative_layout);
        this.scaleLayout.setInterceptTouchEvent(true);
        // Applies the top margin for the current full-screen state now, because scaleLayout was
        // still null during any earlier call.
        onFullScreenChanged(this.fullScreen);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                .commit();
        this.alphaSeekBar = rootView.findViewById(R.id.image_edit_alpha);
        this.blurSeekBar = rootView.findViewById(R.id.image_edit_blur);
        this.alphaSeekBar.setMax(255);
        // Dividing by the max and then multiplying by it again leaves progress at roughly the mask
        // alpha (0 to 255), truncated by the int cast; for example, mask 0x33000000 has alpha 51.
        this.alphaSeekBar.setProgressInner((int) ((((float) Color.alpha(this.editingTheme.getMaskColor())) / this.alphaSeekBar.getMax()) * ((float) this.alphaSeekBar.getMax())));
        this.blurSeekBar.setMax(50);
        // The same pattern makes blur progress equal to the sample size; for example, 50 / 50 * 50
        // gives 50.
        this.blurSeekBar.setProgressInner((int) ((((float) this.editingTheme.getSampleSize()) / this.blurSeekBar.getMax()) * ((float) this.blurSeekBar.getMax())));
        // Only source type 1 themes can swap their picture; for the others the button is hidden.
        if (this.sourceTheme.getSourceType() == 1) {
            rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.image_edit_change_picture).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(this);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(this);
        this.alphaSeekBar.setOnSeekBarChangeListener(this);
        this.blurSeekBar.setOnSeekBarChangeListener(this);
        refreshPreview();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == this.alphaSeekBar) {
                // An alpha change only rebuilds the background from the mask and needs no bitmap
                // reload; for example, progress 128 sets the mask to 0x80000000.
                this.editingTheme.setMaskColor(Color.argb(progress, 0, 0, 0));
                findViewById(R.id.edit_preview_layout).setBackground(this.editingTheme.getBackgroundDrawable());
            } else if (seekBar == this.blurSeekBar) {
                // A blur change alters the sampled bitmap, so a new blurred image is requested.
                this.editingTheme.setSampleSize(progress);
                refreshPreview();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_edit;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Reads the theme that start() stored under SourceTheme; when none is found, the current
        // skin theme is edited.
        this.sourceTheme = (PictureColorTheme) ArgsStore.get("SourceTheme", true);
        if (this.sourceTheme == null) {
            this.sourceTheme = (PictureColorTheme) SkinManager.getInstance().getCurrentTheme();
        }
        this.editingTheme = this.sourceTheme.copy(false);
        // The source bitmap is shared so the preview has an image before the first blur result
        // arrives.
        this.editingTheme.setBitmap(this.sourceTheme.getBitmap());
        return super.initData(savedInstanceState);
    }

    protected void refreshPreview() {
        // The request time travels with the path and sample size so that onDataLoaded can discard
        // stale results.
        super.executeTask(MultiDataWrapper.of(System.currentTimeMillis(), this.editingTheme.getPicturePath(), this.editingTheme.getSampleSize()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 (the picked image) starts a screen-sized crop under request 2, and request 2's
        // output path becomes the picture; -1 is RESULT_OK. Only other codes reach the base class.
        if (requestCode != 1) {
            if (requestCode != 2) {
                super.onActivityResult(requestCode, resultCode, data);
            } else if (resultCode == -1 && data != null) {
                Uri cropOutputUri = ImageCrop.getOutput(data);
                String picturePath = cropOutputUri != null ? cropOutputUri.getPath() : null;
                if (picturePath != null) {
                    setImagePath(picturePath);
                }
            }
        } else if (resultCode == -1 && data != null) {
            runOnUiThread(() -> {
                int screenWidth = DeviceUtil.getScreenWidth(this);
                int screenHeight = DeviceUtil.getScreenHeight(this);
                ImageCrop.Options cropOptions = new ImageCrop.Options();
                cropOptions.setMaxBitmapSize(screenHeight);
                ImageCrop.of(data.getData(), Uri.fromFile(AlbumArtHelper.getCropCacheFile())).withAspectRatio(screenWidth, screenHeight).withMaxResultSize(screenWidth, screenHeight).withOptions(cropOptions).start(this, 2);
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.image_edit_change_picture == view.getId()) {
            MusicUtil.pickImage(this, 1);
        } else if (R.id.crop_image_close == view.getId()) {
            finish();
        } else if (R.id.crop_image_save == view.getId()) {
            saveTheme();
        } else if (R.id.crop_image_restore == view.getId()) {
            // Restore resets blur to 50 for type 1 themes and to 0 otherwise, and the mask to
            // 0x33000000 (alpha 51), then syncs both bars and reloads the preview.
            if (this.editingTheme.getType() == 1) {
                this.editingTheme.setSampleSize(50);
            } else {
                this.editingTheme.setSampleSize(0);
            }
            this.editingTheme.setMaskColor(0x33000000);
            this.alphaSeekBar.setProgressInner((int) ((((float) Color.alpha(this.editingTheme.getMaskColor())) / this.alphaSeekBar.getMax()) * ((float) this.alphaSeekBar.getMax())));
            this.blurSeekBar.setProgress((int) ((((float) this.editingTheme.getSampleSize()) / this.blurSeekBar.getMax()) * ((float) this.blurSeekBar.getMax())));
            refreshPreview();
        }
    }

    @Override
    public boolean applySkin(SkinAttributes attrs, Object key, View view) {
        // Each matched key is styled here and returns true; any other key falls through to the
        // base class.
        if ("activityBackgroundColor".equals(key)) {
            ViewUtil.setBackground(view, attrs.getBackgroundDrawable());
            CornerUtils.setCornerRadius(view, DensityUtils.dpToPx(this, 16.0f));
            return true;
        } else if ("seekBar".equals(key)) {
            int radius = DensityUtils.dpToPx(this, 8.0f);
            // The track uses a fixed color value and the theme color as its progress, with an 8 dp
            // corner radius.
            Drawable drawable = DrawableUtils.createRoundedDrawable(452984831, attrs.getThemeColor(), radius);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(drawable);
            seekBar.setThumbColor(attrs.getThemeColor());
            return true;
        } else if (!"colorSelectView".equals(key)) {
            return super.applySkin(attrs, key, view);
        } else {
            ((ColorSelectView) view).setColor(attrs.getThemeColor());
            return true;
        }
    }

    @Override
    protected void onDataLoaded(Object data, Object extra) {
        long requestTime = (Long) ((MultiDataWrapper) data).get(0);
        // Results that finish out of order are compared by request time; for example, a result
        // requested at 1000 that arrives after one from 1200 is dropped, while an equal time is
        // accepted.
        if (this.lastBitmapTime > requestTime) {
            return;
        }
        this.lastBitmapTime = requestTime;
        Bitmap bitmap = (Bitmap) extra;
        // A null bitmap keeps the previous one, but the skin is still reapplied.
        if (bitmap != null) {
            this.editingTheme.setBitmap(bitmap);
        }
        onThemeChanged(this.editingTheme);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        if (this.scaleLayout != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.scaleLayout.getLayoutParams();
            // Outside full screen, the preview sits 32 dp below the top.
            layoutParams.topMargin = fullScreen ? 0 : DensityUtils.dpToPx(this, 32.0f);
            this.scaleLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes themeAttributes) {
        // While editingTheme exists, every theme change, including global ones, is replaced by the
        // working copy, so the preview keeps the edited look.
        SkinAttributes skinAttributes = this.editingTheme != null ? this.editingTheme : themeAttributes;
        SkinManager.getInstance().applySkin(this.rootView, skinAttributes, this);
        final SkinAttributes finalAttrs = skinAttributes;
        // The two fragments are updated in a later main-loop pass through post, after the skin has
        // been applied to the root view.
        this.rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) ActivityThemeEdit.this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.onThemeChanged(finalAttrs);
                }
                BaseFragment baseFragment2 = (BaseFragment) ActivityThemeEdit.this.getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (baseFragment2 != null) {
                    baseFragment2.onThemeChanged(finalAttrs);
                }
            }
        });
    }

    public static void start(Context context, PictureColorTheme pictureColorTheme) {
        Intent intent = new Intent(context, ActivityThemeEdit.class);
        // The theme travels through ArgsStore rather than intent extras; initData reads it under
        // the same key.
        ArgsStore.put("SourceTheme", pictureColorTheme);
        context.startActivity(intent);
    }
}
