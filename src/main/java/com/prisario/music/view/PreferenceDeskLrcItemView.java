package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.desklyric.DeskLyricManager;
import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;
import permission.FloatWindowPermission;

/**
 * The "show desktop lyrics" settings row: its check box follows the setting, and a tap turns the
 * desktop lyric on or off. Turning it on without the float window permission asks for it with
 * request code 20 (StatusBarLyricsPreferenceController checks that code when the screen starts).
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView implements View.OnClickListener {

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSelectBox().setVisibility(VISIBLE);
        setOnClickListener(this);
        refreshState();
    }

    /** Shows the stored desktop lyric setting again. */
    public void refreshState() {
        setSelected(MusicPreferences.getInstance().isShowDesktopLyrics());
    }

    @Override
    public void onClick(View v) {
        if (!isSelected() && !FloatWindowPermission.hasPermission(getContext())) {
            if (getContext() instanceof Activity) {
                FloatWindowPermission.requestPermission((Activity) getContext(),
                        getContext().getString(R.string.float_window_permission_tip), 20);
            }
            return;
        }
        DeskLyricManager.getInstance().setVisible(!isSelected());
        refreshState();
    }
}
