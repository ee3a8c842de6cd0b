/*
 * Lets the user trim one video. The item comes from the "video" extra, plays on a SurfaceView
 * through VideoCutController, and shows its thumbnails in a VideoCutRangeView. Range and cursor
 * ratios from 0 to 1 are scaled by the item's duration to get times, and the controls stay
 * disabled until onMediaLoaded reports the media. Save opens an output picker, then a VideoCutter
 * runs with a progress dialog, and onVideoChosen either shows the result or shows an error and
 * closes. initView reads videoItem, so initData must have run before it.
 */
package com.prisario.video.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import videocut.VideoCutController;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.VideoCutRangeView;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import app.theme.ThemeManager;
import mediautil.MediaItemUtil;
import util.DateUtil;

import thumbnail.ThumbnailLoader;

import cutter.VideoCutListener;
import cutter.VideoCutter;

import util.ClickGuard;
import util.StatusBarUtil;
import util.ToastUtil;
import util.DebugConfig;

import dialog.CutProgressFragment;
import dialog.CutResultFragment;
import dialog.OutputPickerFragment;
import app.video.VideoActionHelper;

import helper.SubtitleFormatter;

@TargetApi(18)
public class VideoCutActivity extends VideoBaseActivity implements SurfaceHolder.Callback, VideoCutRangeView.OnViewRangeChangedListener, VideoCutController.VideoCutControllerListener, View.OnClickListener, ThumbnailLoader.ThumbnailLoaderListener, VideoCutListener {

    /**
     * Fills the range view's strip with a bitmap through onThumbnailLoaded, and is released in
     * onDestroy.
     */
    private ThumbnailLoader thumbnailLoader;
    private MediaItem videoItem;
    /**
     * Drives preview playback. Its start and end times are updated from the range view, and it
     * reports back through progress, status and play-button callbacks.
     */
    private VideoCutController player;

    private SurfaceView surfaceView;
    private ImageView playButton;
    private ImageView saveButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;
    private View cutContainer;

    /**
     * Progress dialog for a running cut. It is set only once a path is picked, so callers check it
     * for null and visibility first.
     */
    private CutProgressFragment loadingFragment;
    /**
     * Set only when a cut starts, so onDestroy cancels it only if a cut was begun.
     */
    private VideoCutter cutter;
    private VideoCutRangeView rangeView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        saveButton = findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(MediaItemUtil.getTitle(videoItem));
        playButton = findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);
        cutContainer = findViewById(R.id.video_cut_container);
        cutContainer.setOnClickListener(this);

        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        rangeView = findViewById(R.id.video_cut_range_view);
        rangeView.setTintColor(ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        rangeView.setOnViewRangeChangedListener(this);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        selectTimeText = findViewById(R.id.select_time);

        player = new VideoCutController();
        player.setListener(this);
        player.setMediaItem(videoItem);

        // Stays off until onMediaLoaded, so no cut or seek can run against a duration that is not
        // known yet.
        setControlsEnabled(false);

        thumbnailLoader = new ThumbnailLoader();
        thumbnailLoader.setListener(this);
        // The strip is drawn into the range view, which must be found above.
        thumbnailLoader.load(rangeView, videoItem);
    }

    /**
     * Falls back to an empty item when no "video" extra is present, so later calls to getDuration
     * and getTitle always have an item to read.
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        videoItem = getIntent().getParcelableExtra("video");
        if (videoItem == null) {
            videoItem = MediaItem.createEmpty(1);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_cut;
    }

    /**
     * Pass the item to trim. It travels as the "video" parcelable extra that initData reads.
     */
    public static void start(Activity activity, MediaItem item) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", item);
        activity.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        player.release();
        thumbnailLoader.release();
        if (cutter != null) {
            cutter.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    /**
     * Any result for request code 12302 closes the screen, whatever was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12302) {
            finish();
        }
    }

    /**
     * Hands the surface to the player as soon as it exists. The change and destroy callbacks do
     * nothing.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttribute) {
        super.onThemeChanged(skinAttribute);
        StatusBarUtil.setLightStatusBar(this, false);
    }

    /**
     * Sets up the full range, turns on the controls and sizes the surface once the media's
     * duration and size are known.
     */
    @Override
    public void onMediaLoaded(MediaItem media) {
        player.play();
        // adjustThumb is false, so this only writes the time labels for the whole video (ratios 0
        // to 1) and leaves the player's start and end alone.
        onRangeChanged(rangeView, false, 0, 1);
        setControlsEnabled(true);
        // The shortest selectable range is 1000 duration units as a ratio: for a duration of 60000
        // the range can't shrink below 1000/60000 ≈ 0.0167 of the bar.
        rangeView.setMinRange(1000f / media.getDuration());
        // Posted so the parent has been measured before its width and height are read.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the surface into its parent while keeping the video's aspect ratio
                View parent = (View) surfaceView.getParent();
                int parentWidth = parent.getWidth();
                int parentHeight = parent.getHeight();
                int videoWidth = media.getWidth();
                int videoHeight = media.getHeight();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // Comparing cross products picks the limiting side. Example: a 1080x1920 parent
                // with a 1920x1080 video gives 1166400 against 3686400, so the else branch fills
                // the width and sets the height to 1080*1080/1920 = 607.
                if (parentWidth * videoHeight > parentHeight * videoWidth) {
                    lp.width = (int) ((float) (parentHeight * videoWidth) / videoHeight);
                    lp.height = parentHeight;
                } else {
                    lp.width = parentWidth;
                    lp.height = (int) ((float) (parentWidth * videoHeight) / videoWidth);
                }
                surfaceView.setLayoutParams(lp);
            }
        });
        // Runs right after play(), before the posted resize, so the preview ends up paused.
        player.pause();
    }

    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        cutContainer.setEnabled(enabled);
    }

    /**
     * Picking a path starts the cut and then adds the progress dialog. A second pick while a cut
     * is in progress is ignored.
     */
    private void showSaveDialog() {
        OutputPickerFragment fragment = OutputPickerFragment.newInstance(videoItem);
        fragment.setListener(new OutputPickerFragment.OutputPickerListener() {
            @Override
            public void onPathSelected(String path) {
                if (VideoCutter.isCutting()) {
                    return;
                }
                startCut(path);
                loadingFragment = CutProgressFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(loadingFragment, null).commit();
            }
        });
        getSupportFragmentManager().beginTransaction().add(fragment, null).commit();
    }

    /**
     * Turns the selected ratios into times. For example, 0.25 and 0.75 of a 40000 duration give
     * 10000 and 30000. The preview is paused while the cut runs, and this activity receives the
     * cutter's callbacks.
     */
    private void startCut(String path) {
        if (VideoCutter.isCutting()) {
            return;
        }
        long left = (long) (rangeView.getLeftRange() * videoItem.getDuration());
        long right = (long) (rangeView.getRightRange() * videoItem.getDuration());
        if (DebugConfig.DEBUG) {
            Log.e("VideoCutter", "leftTime:" + DateUtil.formatTime(left));
            Log.e("VideoCutter", "rightTime:" + DateUtil.formatTime(right));
        }
        cutter = new VideoCutter();
        cutter.start(this, videoItem, path, left, right, this);
        player.pause();
    }

    /**
     * A null path means the cut failed: an error toast is shown and the screen ends. Otherwise the
     * progress dialog is closed and the result dialog offers to play the new file or to close.
     */
    @Override
    public void onVideoChosen(String path) {
        if (path != null) {
            if (loadingFragment != null && loadingFragment.isVisible()) {
                loadingFragment.dismissAllowingStateLoss();
            }
            CutResultFragment resultFragment = CutResultFragment.newInstance(path);
            // Allows state loss because the callback may arrive while the activity's state is
            // already saved.
            getSupportFragmentManager().beginTransaction().add(resultFragment, null).commitAllowingStateLoss();
            resultFragment.setListener(new CutResultFragment.CutResultListener() {

                @Override
                public void onPlay(String newPath) {
                    // Builds a bare item of media type 1 from the new path alone, then plays it
                    // and ends this screen.
                    MediaItem item = new MediaItem();
                    item.setMediaType(1);
                    item.setPath(newPath);
                    SubtitleFormatter.playVideo(VideoCutActivity.this, item);
                    AndroidUtil.end(VideoCutActivity.this);
                }

                @Override
                public void onClose() {
                    AndroidUtil.end(VideoCutActivity.this);
                }
            });
        } else {
            ToastUtil.show(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    /**
     * The player's position in duration units becomes a cursor ratio. For example, 15000 of 60000
     * puts the cursor at 0.25. The false flag keeps the range view from sending it back as a user
     * seek.
     */
    @Override
    public void onProgressChanged(int progress) {
        float timeRatio = (float) progress / videoItem.getDuration();
        rangeView.setCursorPosition(timeRatio, false);
    }

    /**
     * Inverted: the button is hidden when vis is true and shown when it is false.
     */
    @Override
    public void setPlayButtonVisible(boolean vis) {
        playButton.setVisibility(vis ? View.GONE : View.VISIBLE);
    }

    /**
     * Only status 2 is handled, by asking for storage access. Other statuses are ignored.
     */
    @Override
    public void onStatusChanged(int status) {
        switch (status) {
            case 2:
                VideoActionHelper.requestStorageAccess(this);
                break;
        }
    }

    @Override
    public void onThumbnailLoaded(int mode, MediaItem item, Bitmap bitmap) {
        rangeView.setScrollPaintBitmap(bitmap);
    }

    /**
     * The cutter's progress fraction is shown as a percentage, so 0.42 shows 42. A progress of 0
     * or less, or no visible dialog, is skipped.
     */
    @Override
    public void onPlaybackProgress(float progress) {
        if (loadingFragment != null && loadingFragment.isVisible() && progress > 0) {
            loadingFragment.setProgress((int) (progress * 100));
        }
    }

    /**
     * Both labels and the selected length are always updated. The player's start and end change
     * only when adjustThumb is true. Example: with a duration of 60000, a range from 0.1 to 0.5
     * gives 6000 and 30000, and a selection of 24000.
     */
    @Override
    public void onRangeChanged(VideoCutRangeView view, boolean adjustThumb, float rangeLeft, float rangeRight) {
        if (DebugConfig.DEBUG) {
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + rangeLeft + " right:" + rangeRight);
        }
        int leftTime = (int) (rangeLeft * videoItem.getDuration());
        int rightTime = (int) (rangeRight * videoItem.getDuration());
        if (adjustThumb) {
            if (player.getStartTime() != leftTime) {
                player.setStartTime(leftTime);
            }
            if (player.getEndTime() != rightTime) {
                player.setEndTime(rightTime);
            }
        }
        startTimeText.setText(DateUtil.formatTime(leftTime));
        endTimeText.setText(DateUtil.formatTime(rightTime));
        selectTimeText.setText(getString(R.string.video_cut_video_select_time, DateUtil.formatTime(rightTime - leftTime)));
    }

    /**
     * Only moves the player when adjustThumb is true, so a cursor moved by onProgressChanged
     * causes no seek.
     */
    @Override
    public void onCursorChanged(VideoCutRangeView view, boolean adjustThumb, float cursorRatio) {
        if (adjustThumb) {
            int cursorTime = (int) (cursorRatio * videoItem.getDuration());
            player.seekTo(cursorTime, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.video_cut_play:
                player.play();
                break;
            // Tapping the video area toggles play and pause, while the play button only starts
            // playback.
            case R.id.video_cut_container:
                player.togglePlay();
                break;
            case R.id.title_save:
                // ClickGuard keeps quick repeated taps from opening more than one picker.
                if (ClickGuard.allowClick()) {
                    showSaveDialog();
                }
                break;
        }
    }
}
