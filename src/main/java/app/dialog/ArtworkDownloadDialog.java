/*
 * Shows a preview of a remote image and, once it has loaded, hands the bitmap to the hosting
 * search activity for cropping. onCreateContentView reads the URL and shows a loading state, with
 * the progress bar visible and the save button disabled. It then arms a 30-second dismiss timeout
 * and starts a Glide bitmap load. The load listener stores the bitmap and sends both outcomes
 * through onPreviewLoaded, which cancels the timeout and then either enables saving or shows a
 * toast and closes. The save and failure paths cast the host to ActivityArtworkSearch, and
 * onDestroyView cancels the timeout and clears the Glide request.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.ActivityArtworkSearch;

import free.mediaplayer.mp3.audio.music.R;

import java.util.Arrays;

import com.bumptech.glide.load.engine.GlideException;

import skin.SkinAttributes;

import app.image.PreviewImageTarget;

import app.base.BaseDialog;

import app.artwork.AlbumArtHelper;

import util.DebugConfig;
import util.DensityUtils;
import util.DeviceUtil;
import util.DrawableUtils;
import util.ExceptionUtil;
import util.MainHandler;

public class ArtworkDownloadDialog extends BaseDialog {

  private ImageView previewView;
  private TextView saveButton;
  private ProgressBar progressBar;
  private String imageUrl;
  private long startTime;
  /**
   * Kept as a field so that the same instance can be posted and later removed with
   * removeCallbacks; a new lambda would not match the pending one.
   */
  private final Runnable dismissRunnable = this::dismiss;
  /**
   * Set only by the load listener, so it stays null until a load succeeds, and saveArtwork does
   * nothing while it is null.
   */
  private Bitmap bitmap;

  /**
   * The URL goes through the arguments under "imageUrl" so that onCreateContentView can read it
   * back, including after the fragment is recreated.
   */
  public static ArtworkDownloadDialog newInstance(String url) {
    ArtworkDownloadDialog dialog = new ArtworkDownloadDialog();
    Bundle bundle = new Bundle();
    bundle.putString("imageUrl", url);
    dialog.setArguments(bundle);
    return dialog;
  }

  private void saveArtwork() {
    if (bitmap != null) {
      // The dialog closes before the bitmap is passed on, so the crop step runs with the dialog
      // already going away.
      dismiss();
      ((ActivityArtworkSearch) activity).cropBitmap(bitmap);
    }
  }

  @Override
  protected float[] getCornerRadii() {
    // Fills entries 0 to 3 of eight with 16dp and leaves the rest at 0. In Android's x,y-pair
    // radii layout, which starts at the top left, this rounds only the top two corners.
    float[] f = new float[8];
    Arrays.fill(f, 0, 4, DensityUtils.dpToPx(activity, 16f));
    return f;
  }

  private void loadPreview(String imageUrl) {
    // When loading is blocked, the dialog closes at once; the 30-second timeout that was already
    // posted is removed in onDestroyView.
    if (AlbumArtHelper.isLoadBlocked(activity)) {
      dismiss();
      return;
    }
    // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so only the width is bounded, to the
    // screen width.
    com.bumptech.glide.Glide.with(activity)
        .asBitmap()
        .load(imageUrl)
        .override(DeviceUtil.getScreenWidth(activity), Integer.MIN_VALUE)
        .listener(
            new com.bumptech.glide.request.RequestListener() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                if (DebugConfig.enabled)
                  Log.e("DialogArtworkDownload", "loadPreviewImage Failed:" + ExceptionUtil.getMessage(e));
                onPreviewLoaded(false);
                // Returning false lets Glide also notify PreviewImageTarget of the failure.
                return false;
              }

              // A typed helper, not an override; onResourceReady gets the result as Object and
              // casts it before calling this.
              public boolean handleBitmapReady(
                  Bitmap resource,
                  Object model,
                  com.bumptech.glide.request.target.Target target,
                  com.bumptech.glide.load.DataSource dataSource,
                  boolean isFirstResource) {
                bitmap = resource;
                // A null resource counts as a failure, so it takes the toast-and-close path.
                onPreviewLoaded(resource != null);
                return false;
              }

              @Override
              public boolean onResourceReady(
                  Object resource,
                  Object model,
                  com.bumptech.glide.request.target.Target target,
                  com.bumptech.glide.load.DataSource dataSource,
                  boolean isFirstResource) {
                return handleBitmapReady((Bitmap) resource, model, target, dataSource, isFirstResource);
              }
            })
        .into(new PreviewImageTarget(previewView));
  }

  private void onPreviewLoaded(boolean success) {
    // On failure, keep the loading state visible for at least two seconds before closing.
    long delayTime = 2_000L - (SystemClock.elapsedRealtime() - startTime);
    if (success) delayTime = 0L;
    else delayTime = Math.max(0L, delayTime);

    MainHandler.getInstance().postDelayed(
        () -> {
          // The timeout was posted on saveButton, so it must be removed through saveButton and not
          // through MainHandler.
          saveButton.removeCallbacks(dismissRunnable);
          if (success) {
            progressBar.setVisibility(View.GONE);
            saveButton.setEnabled(true);
          } else {
            ((ActivityArtworkSearch) activity).showToast();
            dismiss();
          }
        }, delayTime);
  }

  @Override
  protected View onCreateContentView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without arguments imageUrl stays null, no load starts, and only the 30-second timeout closes
    // the dialog.
    if (getArguments() != null) imageUrl = getArguments().getString("imageUrl");
    View contentView = inflater.inflate(R.layout.dialog_artwork_download, null);
    previewView = contentView.findViewById(R.id.artwork_preview);
    saveButton = contentView.findViewById(R.id.artwork_save);
    progressBar = contentView.findViewById(R.id.artwork_progress);
    progressBar.setVisibility(View.VISIBLE);
    saveButton.setEnabled(false);
    saveButton.setOnClickListener(v -> saveArtwork());
    // Taken just before the load starts, so onPreviewLoaded measures the time the load took.
    startTime = SystemClock.elapsedRealtime();
    // Give up after 30 seconds if the preview never finishes loading.
    saveButton.postDelayed(dismissRunnable, 30_000L);
    if (imageUrl != null) loadPreview(imageUrl);
    return contentView;
  }

  @Override
  public void onDestroyView() {
    // Cancels the pending timeout, and the clear stops any Glide request still running for
    // previewView.
    saveButton.removeCallbacks(dismissRunnable);
    com.bumptech.glide.Glide.with(activity).clear(previewView);
    super.onDestroyView();
  }

  @Override
  public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
    // Each handled tag returns true. Any other tag goes to the base class. The background fill has
    // alpha 0x0D, about 5%: black on a dark skin, white otherwise.
    if ("previewImage".equals(tag)) {
      view.setBackground(
          DrawableUtils.roundRect(
              DensityUtils.dpToPx(view.getContext(), 8f), attributes.isDark() ? 0x0D000000 : 0x0DFFFFFF));
      return true;
    } else if ("progressBar".equals(tag)) {
      Drawable indeterminateDrawable = ((ProgressBar) view).getIndeterminateDrawable();
      if (indeterminateDrawable != null) {
        DrawableCompat.setTintList(
            indeterminateDrawable, 
            ColorStateList.valueOf(attributes.getAccentColor()));
      }
      return true;
    } else if ("saveButton".equals(tag)) {
      int buttonHeight = DensityUtils.dpToPx(activity, 48f);
      view.setBackground(
          DrawableUtils.createSelector(
              attributes.getAccentColor(), 0x33FFFFFF, buttonHeight));
      return true;
    }
    return super.applySkin(attributes, tag, view);
  }
}
