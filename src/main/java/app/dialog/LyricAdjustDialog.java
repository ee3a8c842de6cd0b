/*
 * Lets the user shift the current track's lyric timing in 100 ms steps with the back and forward
 * buttons, which repeat while held, or reset it to zero. Every change goes through applyOffset,
 * which changes the playing Music object's cover index in place, refreshes the title label, sends
 * a MusicChangedEvent to listeners and schedules a delayed database write. The label strings are
 * loaded in onCreateContentView before the first onMusicChanged call, because updateOffsetText
 * builds its text from them.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import app.base.BaseDialog;

import util.DelayExecutor;

import util.DrawableUtils;
import java.util.function.Predicate;
import util.ToastUtil;
import util.ViewUtil;

import touch.RepeatTouchListener;

import app.event.MusicChangedEvent;

import skin.SkinAttributes;

public class LyricAdjustDialog extends BaseDialog implements View.OnClickListener, RepeatTouchListener.RepeatListener {

    /**
     * Resource labels loaded in onCreateContentView; null until then.
     */
    private String labelProgress;
    private String labelNormal;
    /**
     * Null until the content view is created, which is why updateOffsetText checks it.
     */
    private TextView offsetText;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * The adjuster changes the Music in place and returns whether anything changed. A false result
     * skips the label refresh, the event and the save; undo relies on this when the offset is
     * already zero. When no valid track is current, only a toast is shown.
     */
    private void applyOffset(Predicate adjuster) {
        Music music = AudioController.getInstance().getCurrentMusic();
        if (!music.isValid()) {
            ToastUtil.show(this.activity, R.string.no_music_playing);
        } else {
            if (!adjuster.test(music)) return;
            // Reads the value after the adjuster has changed it.
            updateOffsetText(music.getCoverIndex());
            AudioController.getInstance().notifyListeners(new MusicChangedEvent(music));
            // Copied into locals so the delayed task writes the id and offset from this call, not
            // whatever the Music holds when the task runs.
            int musicId = music.getMusicId();
            int offset = music.getCoverIndex();
            // Persist the offset once the user stops adjusting
            DelayExecutor.schedule("lyric_offset_" + musicId, () ->
                            MusicDataManager.getInstance().updateLyricOffset(musicId, offset),
                    1500L);
        }
    }

    /**
     * Treats the offset as milliseconds and shows it in seconds: 0 shows the normal label, -300
     * shows "-0.3s" and 1200 shows "+1.2s". Negative values already carry their own sign, so only
     * positive ones get "+".
     */
    private void updateOffsetText(int offset) {
        if (this.offsetText != null) {
            if (offset == 0) {
                this.offsetText.setText(this.labelProgress + " : " + this.labelNormal);
            } else if (offset < 0) {
                this.offsetText.setText(this.labelProgress + " : " + (offset / 1000.0f) + "s");
            } else {
                this.offsetText.setText(this.labelProgress + " : +" + (offset / 1000.0f) + "s");
            }
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.dialog_lyric_adjust, null);
        labelProgress = ((BMusicActivity) this.activity).getString(R.string.lrc_progress);
        labelNormal = ((BMusicActivity) this.activity).getString(R.string.lrc_time_normal);
        offsetText = root.findViewById(R.id.lyric_adjust_title);
        root.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        root.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both step buttons share this dialog as their repeat listener; onRepeatClick tells them
        // apart by view id.
        root.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100L, this));
        root.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100L, this));
        // Seeds the label with the current track's offset. The label strings above must already be
        // loaded.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return root;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Keeps the label in step when the track changes while the dialog is open.
        updateOffsetText(music.getCoverIndex());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lrc_time_undo) {
            // Resets the offset to zero. Returns false when it is already zero, so no event is
            // sent and nothing is saved.
            applyOffset(item -> {
                Music music = (Music) item;
                if (music.getCoverIndex() != 0) {
                    music.setCoverIndex(0);
                    return true;
                }
                return false;
            });
        } else if (view.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onRepeatClick(View view, int repeatTimes) {
        // Each repeat moves the offset by 100 ms. Starting from 0, three repeats on back give
        // -300, shown as -0.3s; three on forward give +0.3s.
        if (view.getId() == R.id.lrc_time_back) {
            applyOffset(item -> {
                Music music = (Music) item;
                music.setCoverIndex(music.getCoverIndex() - 100);
                return true;
            });
        } else if (view.getId() == R.id.lrc_time_forward) {
            applyOffset(item -> {
                Music music = (Music) item;
                music.setCoverIndex(music.getCoverIndex() + 100);
                return true;
            });
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Index 1 of getCompoundDrawables is the top drawable. It is tinted to match the text, so
        // this tag must only be set on an AppCompatTextView that has a top drawable.
        if ("dialogLyricButton".equals(tag)) {
            AppCompatTextView textView = (AppCompatTextView) view;
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], skinAttributes.getPrimaryTextColor());
            textView.setTextColor(skinAttributes.getPrimaryTextColor());
            ViewUtil.setBackground(textView, DrawableUtils.createSelector(0, skinAttributes.getPressedColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getPrimaryTextColor());
                ViewUtil.setBackground(view, DrawableUtils.createSelector(0, skinAttributes.getPressedColor()));
            }
            return true;
        }
        // Any other tag falls through to the base dialog's styling.
        return super.applySkin(skinAttributes, tag, view);
    }
}
