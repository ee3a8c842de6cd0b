/*
 * Full-screen preview of a song's album art with save and cancel buttons, opened with a
 * shared-element transition from the calling view. Glide loads the image on a GIF or static path,
 * and the enter transition stays postponed until the load ends either way. saveState records load
 * and save progress and decides what a save click does. A save downloads the file through Glide on
 * a background executor, copies it to the gallery via MusicUtil and reports the path or a failure
 * in a toast. applySkin gives both buttons a rounded, outlined ripple background.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AppManager;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;

import app.artwork.AlbumArtHelper;

import java.io.File;
import java.util.Arrays;

import toast.ToastBuilder;
import toast.ToastHelper;
import toast.ToastPosition;
import toast.ToastStyle;

import util.DebugConfig;
import util.DensityUtils;
import util.ExceptionUtil;
import util.ToastUtil;
import util.ViewUtil;

import db.TaskExecutor;

import skin.SkinAttributes;
import app.theme.ThemeManager;

public class ActivityAlbumSave extends BaseActivity implements View.OnClickListener {

    private String imageUrl;
    private boolean isGif;
    private ImageView imageView;
    private View saveButton;
    private View cancelButton;

    private ProgressBar progressBar;
    /**
     * 0 waiting for load, 1 load failed, 2 loaded, 3 saving.
     */
    private int saveState; // 0 等待加载 1 加载失败 2 加载完成 3 保存中

    /**
     * Runs on both Glide outcomes so the postponed transition always resumes. The button is
     * enabled even after a failure so a click can explain why nothing saves.
     */
    private void onLoadResult(boolean success) {
        supportStartPostponedEnterTransition();
        ViewUtil.setHidden(progressBar, true);
        saveState = success ? 2 : 1;
        saveButton.setEnabled(true);
    }

    public static void start(Activity activity, View shareView, Music music) {
        Intent intent = new Intent(activity, ActivityAlbumSave.class);
        // The shared-element name passed here must match the transition name set on imageView in
        // initView.
        intent.putExtra("KEY_IMAGE_URL", AlbumArtHelper.getAlbumArtUrl(music));
        activity.startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shareView, "ActivityAlbumSave").toBundle());
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_save;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        imageUrl = getIntent().getStringExtra("KEY_IMAGE_URL");
        // GIF detection looks only at the "gif" suffix; a null URL takes the static path.
        isGif = imageUrl != null && imageUrl.endsWith("gif");
        if (DebugConfig.DEBUG)
            Log.e("ActivityAlbumSave", "bindView :" + imageUrl);
        progressBar = (ProgressBar) findViewById(R.id.album_save_progress);
        imageView = (ImageView) findViewById(R.id.album_save_image);
        ViewCompat.setTransitionName(imageView, "ActivityAlbumSave");
        saveButton = findViewById(R.id.album_save_button);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.album_save_cancel);
        cancelButton.setOnClickListener(this);
        rootView.setOnClickListener(v -> onBackPressed());
        loadImage();
    }

    private void loadImage() {
        // Pairs with supportStartPostponedEnterTransition in onLoadResult.
        supportPostponeEnterTransition();
        // The button stays disabled and saveState stays 0 until a listener reports the result.
        saveButton.setEnabled(false);
        saveState = 0;
        ViewUtil.setHidden(progressBar, false);
        if (isGif) {
            Glide.with(this).asGif().load(imageUrl).placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target,
                                 boolean isFirstResource) {
                    onLoadResult(false);
                    // Returning false lets Glide still deliver the error drawable or the image to
                    // the ImageView.
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                DataSource dataSource, boolean isFirstResource) {
                    onLoadResult(true);
                    return false;
                }
            }).into(imageView);
        } else {
            Glide.with(this).load(imageUrl).placeholder(R.drawable.vector_album_error).error(R.drawable.vector_album_error).diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                 boolean isFirstResource) {
                    if (DebugConfig.DEBUG)
                        Log.e("ActivityAlbumSave", "onLoadFailed :" + ExceptionUtil.getMessage(e));
                    onLoadResult(false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    onLoadResult(true);
                    return false;
                }
            }).into(imageView);
        }
    }

    @Override
    protected void onViewsInitialized() {
        super.onViewsInitialized();
        onThemeChanged(ThemeManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onBackPressed() {
        // The controls are hidden before finish so they don't linger during the custom exit
        // animation.
        ViewUtil.setHidden(progressBar, true);
        ViewUtil.setHidden(saveButton, true);
        ViewUtil.setHidden(cancelButton, true);
        finish();
        overridePendingTransition(0, R.anim.album_save_out);
    }

    @Override
    public void onClick(View v) {
        // Cancel is checked first so it works in every saveState.
        if (v.getId() == R.id.album_save_cancel) {
            onBackPressed();
            return;
        }
        // Failed shows a message, loading or saving ignores the tap, and loaded starts a save.
        switch (saveState) {
            case 1:
                ToastUtil.showToast(this, R.string.album_load_failed);
                break;
            case 0:
            case 3:
                break;
            default:
                // Set to saving before the background work starts, so repeat taps are ignored
                // until it ends.
                saveState = 3;
                TaskExecutor.getInstance().execute(() -> {
                    // isDestroyed is checked only once, before the download starts.
                    if (!isDestroyed()) {
                        File file = null;
                        try {
                            // A blocking get is called on the executor's thread. Any failure
                            // leaves file null, which leads to the failure message.
                            file = Glide.with(ActivityAlbumSave.this).downloadOnly().load(imageUrl).submit().get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Application application = AppManager.getInstance().getApplication();
                        String msg = null;
                        if (file != null) {
                            String newFilePath = MusicUtil.saveImageToGallery(application, file, isGif);
                            // A null path from the gallery copy also falls through to the failure
                            // message.
                            if (newFilePath != null)
                                msg = getString(R.string.saved_to) + " " + newFilePath;
                        }
                        if (msg == null) {
                            msg = getString(R.string.album_load_failed);
                        }
                        // A dark toast centered at the bottom, 92 dp up, with 24 dp side and 6 dp
                        // top/bottom padding.
                        ToastHelper.show(new ToastBuilder(this).setMessage(msg).setStyle(new ToastStyle().setBackgroundColor(0xFF262626).setHorizontalPadding(DensityUtils.dp2px(this, 24.0F)).setVerticalPadding(DensityUtils.dp2px(this, 6.0F))).setPosition(new ToastPosition().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).setOffsetY(DensityUtils.dp2px(this, 92.0F))));
                        // Returning to the loaded state allows saving again.
                        saveState = 2;
                    }
                });
        }
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        // Only views tagged "saveButton" or "cancelButton" get the custom background; other tags
        // go to the base class.
        if ("saveButton".equals(tag) || "cancelButton".equals(tag)) {
            // The same 50 dp value is the corner radius of the background and of each mask radius,
            // so the ripple is clipped to the same rounded shape.
            int padding = DensityUtils.dp2px(this, 50.0F);
            int strokeWidth = DensityUtils.dp2px(this, 1.5F);
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setStroke(strokeWidth, Color.WHITE);
            backgroundDrawable.setCornerRadius(padding);
            // A translucent fill under a white 1.5 dp outline.
            backgroundDrawable.setColor(0x26000000);
            float[] radii = new float[8];
            Arrays.fill(radii, padding);
            RoundRectShape rr = new RoundRectShape(radii, null, null);
            ShapeDrawable mask = new ShapeDrawable(rr);
            RippleDrawable mRippleDrawable = new RippleDrawable(ColorStateList.valueOf(0x1AFFFFFF),
                    backgroundDrawable, mask);
            view.setBackground(mRippleDrawable);
            // Returning true marks the view as styled here, so the base applySkin isn't called for
            // it.
            return true;
        }
        return super.applySkin(attributes, tag, view);
    }
}
