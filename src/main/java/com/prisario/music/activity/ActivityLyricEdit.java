/*
 * Lets the user view, type, paste, clear and save the lyric text of one track. initView reads the
 * track and wires up the toolbar, editor and paste button. After the first layout it grabs
 * clipboard text and starts a lyric search, whose results fill the editor through onSearchResult,
 * loadLyric and setLyricText. lyricState records the outcome of the first search result, and
 * together with the editor's text it decides when Save shows. Back with Save showing asks before
 * leaving without saving. saveLyric writes the text on a background thread and applies it on the
 * main thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import data.AsyncRunner;

import app.audio.MusicUtil;

import clipboard.ClipboardWatcher;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import dialog.DialogHelper;
import dialog.MessageDialog;

import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import app.lyric2.LyricResult;

import lyric.LrcUtils;
import app.lyric.LyricSearchCallback;
import lyric.LyricFormatter;
import lyric.LyricLoader;
import app.lyric.LyricSearchTask;

import app.search.LyricSearchManager;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.dialog.builder.DialogBuilders;
import app.dialog.builder.ThemeUtil;

import util.ClickGuard;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.FileNames;
import util.MainHandler;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityLyricEdit extends BaseActivity implements LyricSearchCallback {
    private EditText lyricEditText;
    private View pasteButton;
    private Music music;
    /**
     * Keeps the last result whose type is 0 or 5, so later results of other types reuse it instead
     * of clearing the editor.
     */
    private LyricResult lyric;
    /**
     * Clipboard text captured once on first creation. The paste button is usable only while it is
     * non-null, and pasting clears it.
     */
    private String pastedText;
    /**
     * 0 while no search result has arrived, 1 once a result produced no text, 2 once a result
     * produced text.
     */
    private int lyricState = 0;
    private MenuItem saveMenuItem;
    private MenuItem deleteMenuItem;
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean empty = TextUtils.isEmpty(editable);
            // The paste button shows while the editor is empty and clipboard text is pending.
            ViewUtil.setGone(pasteButton, !empty || pastedText == null);
            deleteMenuItem.setVisible(!empty);
            // Before the first search result, Save stays hidden whatever the user types.
            if (lyricState == 0) {
                return;
            }
            // In state 2 Save stays visible even for an empty editor, so a found lyric can be
            // saved as empty. For example, deleting all text after a found lyric keeps Save
            // showing.
            saveMenuItem.setVisible(!empty || lyricState == 2);
        }
    };

    public static void start(Context context, Music music) {
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.showToast(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLyricEdit.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHighlighted(SkinAttributes skinAttributes) {
        return skinAttributes.isDark();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            music = intent.getParcelableExtra("music");
        }
        // A missing track closes the screen at once, and none of the views below are set up.
        if (music == null) {
            finish();
        } else {
            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
            toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
            toolbar.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_lyric_delete) {
                    if (ClickGuard.canClick()) showDeleteDialog();
                } else if (itemId == R.id.menu_lyric_save) {
                    saveLyric();
                }
                // Returning true marks every menu click as handled, including items other than
                // delete and save.
                return true;
            });
            deleteMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_delete);
            saveMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_save);
            deleteMenuItem.setVisible(false);
            saveMenuItem.setVisible(false);
            this.lyricEditText = rootView.findViewById(R.id.lrc_edit_input);
            this.lyricEditText.addTextChangedListener(this.textWatcher);
            pasteButton = findViewById(R.id.btn_paste);
            // Setting the text fires the text watcher, which hides the paste button because the
            // editor is no longer empty.
            pasteButton.setOnClickListener(v -> {
                if (pastedText != null) {
                    lyricEditText.setText(pastedText);
                    lyricEditText.setSelection(pastedText.length());
                    pastedText = null;
                }
            });
            // Posted to the editor so it runs after the view is laid out. The clipboard is read
            // only when there is no saved state, so a recreated screen does not offer the paste
            // again.
            lyricEditText.post(() -> {
                if (savedInstanceState == null) {
                    ClipboardWatcher clipboardWatcher = new ClipboardWatcher(ActivityLyricEdit.this);
                    pastedText = clipboardWatcher.getPrimaryText();
                }
                // This activity is the callback, so the results come back through onSearchResult.
                LyricSearchManager.getInstance().search(new LyricSearchTask(music), 3, this);
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lryic_edit;
    }

    @Override
    public boolean isAttachedTo(Context context) {
        return true;
    }

    @Override
    public boolean isSearchEnabled(LyricSearchTask lyricRequest) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // A visible Save means there are changes that can be saved, so leaving goes through a
        // confirm dialog instead.
        if (this.saveMenuItem != null && this.saveMenuItem.isVisible()) {
            if (ClickGuard.canClick()) showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lyricEditText.requestFocus();
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("toolbar".equals(tag)) {
            Toolbar toolbar = (Toolbar) view;
            ThemeUtil.setToolbar(toolbar, skinAttributes, false, null);
            ThemeUtil.setToolbarIconColor(toolbar, skinAttributes.getTextColor());
            return true;
        }
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(skinAttributes.getTextColor());
            editText.setHintTextColor(skinAttributes.getHintColor());
            editText.setHintTextColor(skinAttributes.isDark() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        }
        if ("pasteBackground".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundedBackground(skinAttributes.isDark() ? 0x1A000000 : 0x1AFFFFFF, skinAttributes.getPrimaryColor(), DensityUtils.dpToPx(this, 50f)));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onSearchStarted(LyricSearchTask lyricRequest) {
    }

    @Override
    public void onSearchResult(LyricSearchTask request, LyricResult lyricInfo) {
        // Results of any other type leave the kept result as it was. If none was ever kept, the
        // editor gets null and state 1.
        if (lyricInfo.getType() == 0 || lyricInfo.getType() == 5) {
            this.lyric = lyricInfo;
        }
        if (this.lyric != null) {
            loadLyric(this.lyric, ThemeManager.getInstance().getTheme().getHintColor());
        } else {
            setLyricText(null);
        }
    }

    private void saveLyric() {
        String editedLyric = EditTextStyle.getText(this.lyricEditText, true);
        if (editedLyric == null) editedLyric = "";
        // Empty text is refused only when the search found nothing (state 1). In state 2 an empty
        // string is written, replacing the found lyric with empty content.
        if (TextUtils.isEmpty(editedLyric) && 0x1 == lyricState) {
            ToastUtil.show(this, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            return;
        }
        String lyricText = editedLyric;
        TaskExecutor.getExecutor().execute(() -> {
            // The file takes the audio file's name without its extension. The net search page
            // uses the title instead.
            String path = LrcUtils.getLrcPath(music, FileNames.getNameWithoutExtension(music.getDisplayName()));
            boolean success = LrcUtils.saveLrc(lyricText, path);
            MainHandler.getInstance().post(() -> {
                if (success) {
                    ToastUtil.showToast(ActivityLyricEdit.this, R.string.audio_editor_succeed);
                    LyricLoader.applyLyric(music, path);
                    finish();
                } else {
                    ToastUtil.showToast(ActivityLyricEdit.this, R.string.save_lyric_failed);
                }
            });
        });
    }

    private void loadLyric(LyricResult lyricInfo, int lyricMode) {
        // Formatting runs off the main thread and the result is posted back. The theme's hint
        // color is passed as the second argument.
        AsyncRunner.run(() -> {
            CharSequence text = LyricFormatter.format(lyricInfo, lyricMode);
            MainHandler.getInstance().post(() -> setLyricText(text));
        });
    }

    private void setLyricText(CharSequence text) {
        // The text is posted back after background work, so the activity may already be destroyed
        // when it arrives.
        if (this.isDestroyed()) return;
        if (!TextUtils.isEmpty(lyricEditText.getText())) {
            // The first result still records the state, and the typed text stays savable.
            if (lyricState == 0) {
                // For example, if the user pasted text and the search then found nothing, the
                // state becomes 1 and Save shows for the pasted text.
                this.lyricState = TextUtils.isEmpty(text) ? 0x1 : 0x2;
                saveMenuItem.setVisible(true);
            }
            return;
        }
        // The text watcher fires while lyricState is still 0, so loading search text alone does
        // not show Save. The user has to edit first.
        lyricEditText.setText(text);
        // The hint shows only while the editor is empty and gives a sample of the timed lyric line
        // format.
        lyricEditText.setHint(getString(R.string.add_lyric_hint) + "\n\n" +
                "Example:\n\n" +
                "[04:18.14]Michael Jackson - Beat It \n" +
                "[00:38.36]They told him\n" +
                "[00:39.38]Don't you ever come around here\n" +
                "[00:41.38]Don't wanna see your face\n" +
                "[00:42.87]You better disappear\n" +
                "[00:44.88]The fire's in their eyes\n" +
                "[00:46.37]And their words are really clear\n" +
                "[00:48.12]So beat it, just beat it\n\n\n\n\n");
        // Set after setText so that the watcher call above still sees state 0.
        this.lyricState = TextUtils.isEmpty(text) ? 0x1 : 0x2;
        if (!TextUtils.isEmpty(text)) {
            // Posted so the caret moves to the start after the new text is laid out, showing the
            // top of the lyric instead of its end.
            lyricEditText.post(() -> lyricEditText.setSelection(0));
        }
    }

    private void showBackDialog() {
        MessageDialog.Builder builder = DialogBuilders.create(this);
        builder.title = getString(R.string.lyric_edit_back_title);
        builder.message = getString(R.string.lyric_edit_back_msg);
        builder.positiveText = getString(R.string.lyric_edit_back_title);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialogInterface, which) -> {
            DialogHelper.dismiss(ActivityLyricEdit.this, builder);
            // Confirming closes the screen without saving the edited text.
            AndroidUtil.end(ActivityLyricEdit.this);
        };
        MessageDialog.show(this, builder);
    }

    private void showDeleteDialog() {
        MessageDialog.Builder builder = DialogBuilders.create(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.lyric_edit_delete_msg);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialogInterface, which) -> {
            DialogHelper.dismiss(ActivityLyricEdit.this, builder);
            // Clearing fires the text watcher: Delete hides, the paste button may show again, and
            // Save stays visible only in state 2.
            lyricEditText.setText("");
        };
        MessageDialog.show(this, builder);
    }
}
