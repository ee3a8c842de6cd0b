package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.base.BaseActivity;

import app.audio.AudioController;
import skin.SkinManager;

import db.TaskExecutor;

import listener.AudioListener;

import skin.SkinAttributes;
import skin.SkinAwareItem;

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
    private int loadGeneration;
    private boolean userVisible;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
        this.context = this.activity;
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

    /** Background part of executeTask. */
    protected Object loadData(Object param) {
        return null;
    }

    /** Main-thread part of executeTask. */
    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * Told when the fragment becomes visible to the user or stops being so: resumed, not hidden
     * and, inside a pager, the current page.
     */
    protected void onUserVisibilityChanged(boolean visible) {
    }

    private void updateUserVisibility() {
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint();
        if (visible != userVisible) {
            userVisible = visible;
            onUserVisibilityChanged(visible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateUserVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateUserVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateUserVisibility();
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        // A load still running is not delivered to a view that is gone.
        loadGeneration++;
        rootView = null;
        super.onDestroyView();
    }
}
