package com.prisario.music.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Taps in the menus the lists open: a row's menu button, a bottom menu dialog, a popup. */
final class MenuTaps {
    private MenuTaps() {
    }

    /** Lets ClickGuard's interval pass, so the next guarded tap counts. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the menu button (viewId) of the row under root that shows text. */
    static void rowButton(View root, String text, int viewId) {
        waitFor(() -> Screens.findText(root, text) != null);
        View view = Screens.findText(root, text);
        if (view == null) {
            throw new AssertionError("no row " + text);
        }
        while (view.findViewById(viewId) == null) {
            view = (View) view.getParent();
        }
        pause();
        view.findViewById(viewId).performClick();
        Screens.idle(2);
    }

    /** The dialog shown last, looked up through every fragment manager of the activity. */
    static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment found = find(activity.getSupportFragmentManager());
        if (found == null) {
            throw new AssertionError("no dialog shown");
        }
        return found;
    }

    private static DialogFragment find(FragmentManager manager) {
        DialogFragment found = null;
        for (Fragment f : manager.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = (DialogFragment) f;
            }
            DialogFragment child = f.getHost() == null ? null : find(f.getChildFragmentManager());
            if (child != null) {
                found = child;
            }
        }
        return found;
    }

    /** Taps the row saying text in the dialog shown last. */
    static void inDialog(FragmentActivity activity, String text) {
        View view = Screens.findText(dialog(activity).getDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        pause();
        view.performClick();
        Screens.idle(2);
    }

    /** Taps the row starting with text in the popup shown last. */
    static void inPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no popup shown");
        }
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row).getText().toString().startsWith(text)) {
                pause();
                list.performItemClick(row, i, i);
                Screens.idle(2);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the popup");
    }

    /** Idles until done holds (at most about 6 s). */
    static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Screens.idle(1);
        }
        return done.getAsBoolean();
    }
}
