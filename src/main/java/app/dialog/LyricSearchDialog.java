/*
 * A dialog for finding lyrics for one track, opened with a Music in its arguments. It prefills the
 * search box with the title and, when built, starts a LyricSearchTask through LyricSearchManager,
 * reporting back to this dialog through the LyricSearchCallback methods. The edit button stays
 * hidden until a result arrives and is then labelled by that result's state. Each button dismisses
 * the dialog first and then opens the lyric list, starts an online search with the typed keyword,
 * clears the track's lyric path, or opens the lyric editor.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.audio.MusicUtil;
import app.base.BaseDialog2;
import app.billing.LyricFactory;
import lyric.LyricLoader;
import app.lyric.LyricSearchCallback;
import app.lyric.LyricSearchTask;
import app.lyric2.LyricResult;
import app.search.LyricSearchManager;
import skin.SkinAttributes;
import util.DrawableUtils;
import util.EditTextStyle;
import util.ToastUtil;
import util.ViewUtil;

import com.prisario.music.activity.ActivityLyricEdit;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import free.mediaplayer.mp3.audio.music.R;

public class LyricSearchDialog extends BaseDialog2 implements View.OnClickListener, LyricSearchCallback {
    private Music music;
    private EditText searchEdit;
    private LyricResult selectedLyric;
    private TextView editButton;

    public static LyricSearchDialog newInstance(Music music) {
        LyricSearchDialog dialog = new LyricSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean isAttachedTo(Context activity) {
        // Reference comparison: true only when the given context is the very activity instance
        // this dialog holds.
        return this.activity == activity;
    }

    @Override
    public boolean isSearchEnabled(LyricSearchTask task) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses first, so each action below runs after the dialog has started
        // closing.
        dismiss();
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            ActivityLyricList.openLyricList(activity, music);
        } else if (id == R.id.dialog_button_search_online) {
            String keyword = EditTextStyle.getText(searchEdit, false);
            // A blank keyword only shows an input-error toast; the online search is started only
            // with non-empty text.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            } else {
                LyricFactory.startLyricSearch(activity, music, keyword);
            }
        } else if (id == R.id.lrc_search_reset) {
            // Passing null clears the lyric path stored for this track.
            LyricLoader.setLyricPath(music, null);
        } else if (id == R.id.dialog_button_search_edit) {
            dismiss();
            ActivityLyricEdit.start(activity, music);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
        }
        View root = inflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        root.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View reset = root.findViewById(R.id.lrc_search_reset);
        // Reset is shown only when the lyric path is non-null and does not start with "NONE".
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            reset.setVisibility(View.GONE);
        } else {
            reset.setOnClickListener(this);
        }
        editButton = root.findViewById(R.id.dialog_button_search_edit);
        // Hidden until onSearchResult makes it visible with a label that fits the result.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        searchEdit = root.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        // Selecting the prefilled title lets the user type over it in one go.
        Selection.selectAll(searchEdit.getText());
        // The search starts while the view is being built, with this dialog receiving the results.
        LyricSearchManager.getInstance().search(new LyricSearchTask(music), 3, this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEdit.requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracks that MusicUtil reports as unsupported get a toast and the dialog closes right
        // after it is shown.
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.show(activity, R.string.music_unsupported);
            dismiss();
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // A "dialogButton" tag is always consumed, but only TextViews get the theme text color and
        // the pressed-state background.
        if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getThemeColor());
                ViewUtil.setBackground(view, DrawableUtils.createStateDrawable(0, skinAttributes.getDialogPressedColor()));
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onSearchStarted(LyricSearchTask task) {
    }

    @Override
    public void onSearchResult(LyricSearchTask task, LyricResult lyricInfo) {
        // A result can arrive before the views exist, so nothing is changed while editButton is
        // still null.
        if (editButton != null) {
            // Results in state 0 or 5 label the button as edit and are remembered in
            // selectedLyric; any other state labels it as add.
            if (lyricInfo.getState() == 0 || lyricInfo.getState() == 5) {
                editButton.setText(R.string.equalizer_edit);
                selectedLyric = lyricInfo;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }
}
