package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.LocationState;
import com.prisario.music.view.index.RecyclerLocationView;

import app.audio.AudioController;
import skin.SkinManager;

import db.TaskExecutor;

import listener.AudioListener;

import skin.SkinAttributes;
import skin.SkinAwareItem;

import task.TaskQueue;
import util.DeviceUtil;
import util.MainHandler;

/**
 * Base of the music and video fragments. It inflates getLayoutId, hands the view to
 * onViewCreated(View, LayoutInflater, Bundle), paints it with the current skin, and while the view
 * exists receives AudioController's callbacks (songs, events, skin changes). Data is loaded like in
 * BaseActivity: loadData / executeTask run loadData(param) off the main thread and deliver
 * onDataLoaded(param, result) while the view still exists.
 */
public abstract class BaseFragment extends Fragment implements AudioListener, SkinAwareItem {
    /** The host screen; set from onAttach. */
    protected BaseActivity activity;
    /** The same host, for the fragments that call it their context. */
    protected BaseActivity context;
    /** The inflated layout; null before onCreateView and after onDestroyView. */
    protected View rootView;
    /** The screen is large (a tablet): grids get more columns and spacing. */
    protected boolean isLarge;
    /** The screen is in landscape: songs are laid out as a grid rather than a list. */
    protected boolean gridMode;
    /** Set while the fragment reorders the list itself, so queue events need not reload it. */
    protected boolean skipRefresh;
    private final TaskQueue taskQueue = new TaskQueue();
    private int loadGeneration;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
        this.context = this.activity;
        this.isLarge = DeviceUtil.isTablet(context);
        this.gridMode = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AudioController.getInstance().addListener(this);
        // The views exist (the queue too, if the fragment read it): now the current song, before any layout binds it.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onThemeChanged(SkinManager.getInstance().getCurrentSkin());
    }

    protected abstract int getLayoutId();

    /** Finds the views of the freshly inflated layout and sets them up. */
    protected abstract void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    /** Paints the fragment's tagged views; this fragment is asked first through applySkin. */
    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        if (rootView != null) {
            SkinManager.getInstance().applySkin(rootView, skinAttributes, this);
        }
    }

    /** Returns true when the fragment coloured the view itself; the default colours it. */
    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        return false;
    }

    /** Playback started or stopped; the player fragments show it here. */
    public void setPlayingState(boolean playing) {
    }

    /** The play queue changed: screens showing it re-read it. */
    public void refreshQueue() {
    }

    /** The play mode (loop, shuffle) changed. */
    public void refreshRepeatMode() {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        setPlayingState(playing);
    }

    @Override
    public void onQueueChanged() {
        refreshQueue();
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        refreshRepeatMode();
    }

    /** The back key or a toolbar's back arrow: handled by the host screen. */
    public void onBackPressed() {
        activity.onBackPressed();
    }

    /** Reloads the fragment's data; subclasses that need a parameter call executeTask. */
    protected void loadData() {
        executeTask(null);
    }

    /**
     * Runs loadData(param) on the background executor and then onDataLoaded(param, result) on the
     * main thread, for the latest call only and only while the view exists.
     */
    protected void executeTask(final Object param) {
        final int generation = ++loadGeneration;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(param);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && rootView != null) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * The host hands over its "locate the playing song" button and location view. A screen
     * without a song list detaches the button and hides the view; list screens override this.
     */
    public void onLocationChanged(LocationState state, RecyclerLocationView locationView) {
        if (state != null) {
            state.bind(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }

    public void bindLocationViews(LocationState state, RecyclerLocationView locationView) {
        onLocationChanged(state, locationView);
    }

    public void setupLocationView(LocationState state, RecyclerLocationView locationView) {
        onLocationChanged(state, locationView);
    }

    /** Reloads what the screen shows. */
    public void refreshContent() {
        loadData();
    }

    public void refresh() {
        refreshContent();
    }

    /** The user's playlists changed; by default handled like any change of the song lists. */
    public void onPlayListChanged() {
        onMusicListChanged();
    }

    /** Runs the task on the main thread while the view exists; see TaskQueue.post. */
    protected void postRunnable(Runnable task, boolean replace) {
        taskQueue.post(task, replace);
    }

    /** The tasks posted through postRunnable and not yet run. */
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    protected void refresh(Object param) {
        executeTask(param);
    }

    /** Background part of executeTask. */
    protected Object loadData(Object param) {
        return null;
    }

    /** Main-thread part of executeTask. */
    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * Told when the screen turns to landscape (true) or back to portrait (false); gridMode follows
     * it, so song lists can switch between a grid and a list.
     */
    protected void onUserVisibilityChanged(boolean landscape) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape != gridMode) {
            gridMode = landscape;
            onUserVisibilityChanged(landscape);
        }
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        // A load still running is not delivered to a view that is gone.
        loadGeneration++;
        taskQueue.clear();
        rootView = null;
        super.onDestroyView();
    }
}
