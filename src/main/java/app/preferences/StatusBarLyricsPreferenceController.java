/*
 * Keeps the desktop-lyrics and status-bar-lyrics rows current. onStart completes a floating-window
 * permission request made with code 20 by enabling desktop lyrics when it was granted. onResume
 * refreshes the desktop row and the status-bar summary, and a tap on the status-bar row opens that
 * row's own screen.
 */
package app.preferences;

import android.view.View;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import app.lyric.LyricConfigManager;

import permission.FloatWindowPermission;

import app.desklyric.DeskLyricManager;

public class StatusBarLyricsPreferenceController extends BasePreferenceController implements View.OnClickListener {
    /**
     * No listener is attached to this row; its state is only refreshed in onResume.
     */
    private final PreferenceDeskLrcItemView deskLrc;
    private final PreferenceItemView statusBarLyrics;

    public StatusBarLyricsPreferenceController(BaseActivity activity) {
        super(activity);
        deskLrc = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyrics = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyrics.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FloatWindowPermission.checkResult(activity, 20, granted -> {
            if (granted) {
                DeskLyricManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both rows are refreshed on each resume, so changes made while the user was away show on
        // return.
        deskLrc.refreshState();
        int statusResId = LyricConfigManager.getInstance().getConfig().isEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed;
        statusBarLyrics.setSummeryOn(activity.getString(statusResId));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
