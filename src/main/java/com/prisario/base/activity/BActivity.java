package com.prisario.base.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Future;

/**
 * Root of every screen. onCreate runs the hooks in a fixed order: initApplication (once per
 * process), onPreCreate, initData, initWindow, the layout from getLayoutId, initView and
 * registerListener. onPreCreate or initData returning true stops the creation; initData's true also
 * finishes the screen.
 */
public abstract class BActivity extends AppCompatActivity {
    private static boolean applicationInitialized;

    /** The inflated content of getLayoutId; null before initView runs. */
    protected View rootView;
    /** A background task bound to this screen, cancelled by the subclass when it is no longer wanted. */
    protected Future<?> pendingTask;
    private boolean recreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved state means the system recreated this screen (rotation, process restore).
        recreated = savedInstanceState != null;
        if (!applicationInitialized) {
            applicationInitialized = true;
            initApplication(getApplication());
        }
        super.onCreate(savedInstanceState);
        if (onPreCreate(savedInstanceState)) {
            return;
        }
        if (initData(savedInstanceState)) {
            finish();
            return;
        }
        initWindow(savedInstanceState);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(createContentView());
        }
        initView(rootView, savedInstanceState);
        registerListener();
    }

    /** Inflates getLayoutId into rootView; onCreate and screens that rebuild their layout use it. */
    protected View createContentView() {
        rootView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        return rootView;
    }

    /** Runs once per process, from the first screen that is created. */
    public void initApplication(Application application) {
    }

    /**
     * Runs before anything else of the screen is set up. Returning true means the subclass handled
     * the start itself (and usually finished), so no layout is created.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    /** Reads the intent and saved state. Returning true finishes the screen before its layout is set. */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /** Window flags and bars, set before the content view. */
    protected void initWindow(Bundle savedInstanceState) {
    }

    /** The content layout; 0 means the subclass sets no layout here. */
    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /** Registers the screen's listeners after initView. */
    protected void registerListener() {
    }

    /** Whether the content is laid out under a transparent status bar. */
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    /** True when this instance was created from a saved state. */
    public boolean isRecreated() {
        return recreated;
    }
}
