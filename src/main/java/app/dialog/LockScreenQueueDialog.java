/*
 * A full-screen lock-screen dialog that shows the playback queue, the current track's cover and a
 * "(position/total)" counter, and lets the user play, remove or favorite queued tracks. It
 * registers as a listener on the AudioController singleton in onViewCreated and unregisters in
 * onDestroyView. While registered, onMusicListChanged reloads the adapter and counter and
 * onMusicChanged refreshes the counter, highlight and cover. onCreateView must run first because
 * both callbacks use the views and adapter it creates. Row clicks come back through onItemClick
 * and are sent straight to the controller.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LockScreenQueueAdapter;
import app.artwork.AlbumArtHelper;
import app.audio.AudioController;
import app.base.MusicStateListener;
import app.billing.UiHelper;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.core.BaseDialogFragment;
import com.bumptech.glide.load.DecodeFormat;
import app.dialog.builder.FavoriteAnimator;
import listener.ItemClickListener;
import skin.SkinAttributes;
import app.target.CoverImageTarget;
import util.DensityUtils;
import util.DeviceUtil;
import util.StatusBarUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

public class LockScreenQueueDialog extends BaseDialogFragment<BaseActivity> implements ItemClickListener<Music>, MusicStateListener {
    private ImageView coverView;
    private TextView countText;
    private RecyclerView queueView;
    private LockScreenQueueAdapter queueAdapter;
    private LinearLayoutManager layoutManager;

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    /**
     * Converts the zero-based playing index to a one-based label, e.g. index 2 of 10 tracks gives
     * "(3/10)". With an empty list the raw index is shown unchanged next to 0.
     */
    private void updateCount() {
        int index = AudioController.getInstance().getPlayingIndex();
        int totalCount = AudioController.getInstance().getListSize();
        index = totalCount > 0 ? index + 1 : index;
        countText.setText("(" + index + "/" + totalCount + ")");
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Landscape width is 72% of the screen height and portrait width is 60% of the screen
        // width, e.g. a 1080 px wide portrait screen gives 648 px.
        return (int) ((DeviceUtil.isLandscape(configuration) ? DeviceUtil.getScreenHeight(activity) * 0.72f : DeviceUtil.getScreenWidth(activity) * 0.6f));
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {

    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onEvent(Object object) {

    }

    @Override
    public void onPlaybackReset() {

    }

    @Override
    public void onMusicChanged(Music music) {
        // The adapter gets the new track so it can mark the playing row, and the counter is
        // refreshed because the playing index may have moved.
        updateCount();
        queueAdapter.setCurrentMusic(music);
        // Glide does not accept a destroyed activity, so the cover load is skipped once the
        // activity has gone.
        if (!AlbumArtHelper.isDestroyed(activity)) {
            // The cover is decoded at a 60 dp square, and the signature is derived from the
            // artwork model so a changed image is not served from an older cache entry.
            int size = DensityUtils.dp2px(activity, 60);
            Object model = AlbumArtHelper.getArtworkModel(music);
            com.bumptech.glide.Glide.with(activity).load(model).signature(AlbumArtHelper.signature(model)).override(size, size).format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(new CoverImageTarget(coverView));
        }
    }

    @Override
    public void onMusicListChanged() {
        // The adapter is handed the controller's whole list and the counter is recomputed, because
        // the total size may have changed.
        List<Music> playList = AudioController.getInstance().getMusicList(false);
        queueAdapter.setMusicList(playList);
        updateCount();
    }

    @Override
    public void onItemClick(Music music, View v, int position) {
        // The clicked child view decides the action: the remove button drops the track at this
        // adapter position, and the favorite button plays its animation only when toggleFavorite
        // returns true.
        if (v.getId() == R.id.music_item_remove) {
            AudioController.getInstance().removeMusicAt(position);
        } else if (v.getId() == R.id.music_item_favorite) {
            if (AudioController.getInstance().toggleFavorite(music)) {
                FavoriteAnimator.getInstance().play(v);
            }
        } else {
            // A tap anywhere else on the row starts playback at that position, with null passed as
            // the list argument.
            AudioController.getInstance().playMusicList(null, position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params in the root of the XML are not applied
        // against a container.
        View rootView = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        rootView.findViewById(R.id.dialog_back).setOnClickListener((view) -> dismiss());
        ImageView bg = rootView.findViewById(R.id.dialog_background);
        UiHelper.setDefaultCover(bg);
        coverView = rootView.findViewById(R.id.dialog_image);
        countText = rootView.findViewById(R.id.dialog_count);
        queueView = rootView.findViewById(R.id.dialog_recycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        queueView.setLayoutManager(layoutManager);
        // The adapter reports row clicks back to this dialog, which routes them through
        // onItemClick.
        queueAdapter = new LockScreenQueueAdapter(activity, inflater);
        queueView.setAdapter(queueAdapter);
        queueAdapter.setListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listener registration comes before the manual calls below so no change is missed between
        // the initial fill and the first callback.
        AudioController.getInstance().addListener(this);
        // The list is loaded before onMusicChanged runs, so the adapter already holds the rows
        // when the current track is marked.
        onMusicListChanged();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        int playingIndex = AudioController.getInstance().getPlayingIndex();
        // Scrolling happens only when the playing index falls inside the loaded list, which skips
        // a negative index or an empty queue.
        if (playingIndex >= 0 && playingIndex < queueAdapter.getItemCount()) {
            layoutManager.scrollToPosition(playingIndex);
        }
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return new ColorDrawable(0xFF888888);
    }

    @Override
    protected void onSetupWindow(Dialog dialog, Window window) {
        // The base class's bar colors and light modes are applied first, then overridden below
        // with flags that hide the navigation bar and keep immersive mode sticky.
        if (shouldSetupSystemBars()) {
            StatusBarUtil.setupSystemBars(window, getStatusBarColor(), getNavigationBarColor(), isStatusBarLightMode(), isNavigationBarLightMode(), isFitSystemWindow());
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // layoutInDisplayCutoutMode exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 28) {
            // Lay the window out into the display cutout area
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onViewCreated, so the controller stops calling into this
        // dialog once its views are torn down.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {

    }
}
