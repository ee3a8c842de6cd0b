package com.lb.library.progress;

import android.content.Context;
import android.content.DialogInterface;

import free.mediaplayer.mp3.audio.music.R;

/**
 * How ProgressHelper shows its waiting dialog.
 */
public class ProgressOption {
    public String message;
    /** Whether back closes the dialog (then cancelListener hears it). */
    public boolean cancelable;
    public boolean cancelOnTouchOutside;
    /** Whether the screen behind is dimmed. */
    public boolean dimEnabled = true;
    public DialogInterface.OnCancelListener cancelListener;

    /** Options with the usual "Loading" message. */
    public static ProgressOption create(Context context) {
        ProgressOption option = new ProgressOption();
        option.message = context.getString(R.string.common_loading);
        return option;
    }
}
