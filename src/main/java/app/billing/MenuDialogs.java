/*
 * Static helpers for menu spacing, drag-handle styling and opening the video sort and menu
 * dialogs. Each show method checks ClickGuard first, so a call the guard refuses opens nothing.
 * Dialogs are shown on the activity's support fragment manager with a null tag, and the anchor
 * view argument is never read.
 */
package app.billing;

import android.content.Context;
import android.view.View;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;

import app.dialog.VideoMenuDialog;
import app.dialog.VideoMenuDialog2;
import app.dialog.VideoSortDialog;
import app.dialog.VideoSortDialog2;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import util.ClickGuard;
import util.DensityUtils;

public abstract class MenuDialogs {
    /**
     * Converts 4dp to pixels for the current screen density.
     */
    public static int getSmallSpacing(Context context) {
        return DensityUtils.dp2px(context, 4.0f);
    }

    /**
     * Only depth 7 gets spacing, 8dp in pixels; every other depth gets 0.
     */
    public static int getItemSpacing(BaseActivity activity, int depth) {
        if (depth == 7) {
            return DensityUtils.dp2px(activity, 8.0f);
        }
        return 0;
    }

    public static int getDragHandleIcon() {
        return R.drawable.vector_drag_menu;
    }

    public static float getDragAlpha() {
        return 0.7f;
    }

    public static void showPrimaryDialog(BActivity activity, View anchor) {
        if (ClickGuard.isClickAllowed()) {
            VideoSortDialog2.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void showSecondaryDialog(BActivity activity, View anchor) {
        if (ClickGuard.isClickAllowed()) {
            VideoSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void showMediaSetDialog(BaseActivity activity, MediaSet set, View anchor) {
        if (ClickGuard.isClickAllowed()) {
            VideoMenuDialog.newInstance(set).show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * The set, item list, current item and its index are all handed to VideoMenuDialog2.
     */
    public static void showMediaItemDialog(BaseActivity activity, MediaSet set, List items, MediaItem current, int index, View anchor) {
        if (ClickGuard.isClickAllowed()) {
            VideoMenuDialog2.newInstance(set, items, current, index).show(activity.getSupportFragmentManager(), null);
        }
    }
}
