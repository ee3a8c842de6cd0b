/*
 * Trims one song into a new audio clip on Android. The Music arrives in the intent bundle. A
 * SoundPlayer previews it, and the track is decoded into a SoundFile on a background executor. The
 * controls stay disabled until decoding finishes. The waveform view, the two time inputs, the plus
 * and minus buttons and the start and end labels all edit the same clip bounds. Each path pushes
 * new bounds into the player's play window, into the other input's limits and into the length
 * label. Saving checks the range, may show a short-clip warning and then a name dialog, and
 * finally a background task writes the frames and registers the clip in the music database.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import app.event.AudioEditorEvent;
import audioedit.HoldTouchListener;
import audioedit.SoundFile;
import audioedit.SoundPlayer;

import cliptarget.FileOutput;
import cliptarget.MediaStoreOutput;
import cliptarget.OutputTarget;

import common.AudioPaths;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.PermissionHelper;
import app.dialog.builder.ThemeUtil;

import data.MusicDataManager;

import dialog.AlertDialog;
import dialog.DialogHelper;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.theme.EditTextStyles;

import util.ClickGuard;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.FileNames;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The activity is the listener for the player, the waveform, clicks, hold-touch and both time
 * inputs, so every callback runs here and shares the fields below.
 */
public class ActivityAudioEditor extends BaseActivity implements SoundPlayer.Listener, SoundWaveView.OnClipChangedListener, View.OnClickListener, HoldTouchListener.Callback, TimeEditText.OnTimeChangedListener {

    private TextView lengthText;
    private ImageView playButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView startLabel;
    private TextView endLabel;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView infoText;
    private TimeEditText startInput;
    private TimeEditText endInput;
    private SoundWaveView soundWaveView;
    private ImageView startPlusButton;
    private ImageView startMinusButton;
    private ImageView endPlusButton;
    private ImageView endMinusButton;
    /**
     * Preview player. Its start and end millis follow the clip bounds, except while onScrub widens
     * the window to the region around the scrub position.
     */
    private SoundPlayer player;
    /**
     * Track being edited, taken from the intent or from Music.createDefault() when the intent has
     * none.
     */
    private Music music;
    /**
     * Cached thread pool created in initData; it runs both the decode task and the save task.
     */
    private Executor executor;
    private Toolbar toolbar;

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Call this after any zoom and after a sound file is installed. setEditingEnabled does not
     * touch these two buttons, so their state comes only from here.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(soundWaveView.canZoomOut());
        zoomInButton.setEnabled(soundWaveView.canZoomIn());
    }

    // A clip needs a positive frame range and must be longer than 39 ms
    private void trySave(SaveClipTask task) {
        if (task.startFrame < task.endFrame && task.duration > 39) {
            // Commits a value still being typed into whichever time input has focus. The task's
            // frames were already read from the waveform view before this call.
            if (startInput.isFocused()) {
                startInput.commitInput();
            } else if (endInput.isFocused()) {
                endInput.commitInput();
            }
            long duration = task.duration;
            boolean ignoreShortMusic = MusicPreferences.getInstance().isIgnore60secondsMusic();
            // When the ignore-short-music preference is on and the clip is shorter than the
            // excluded duration, a warning comes before the name dialog. For example, a clip
            // duration of 30000 against an exclusion of 60000 shows the overwrite dialog first.
            if (duration < MusicPreferences.getInstance().getExcludeMusicDuration() && ignoreShortMusic) {
                showOverwriteDialog(task, true);
                return;
            }
            showSaveDialog(task);
            return;
        }
        // Reached when the end frame is not past the start frame or the duration is 39 or less.
        showErrorDialog();
    }

    /**
     * Gates entry on the display name's extension being one that SoundFile supports. The Music is
     * parcelled inside a bundle under "music_bundle", and initData reads it back from there. An
     * unsupported extension only shows a toast naming it.
     */
    public static void startEditor(Context context, Music music) {
        String ext = FileNames.getExtension(music.getDisplayName(), false);
        if (SoundFile.isSupported(ext)) {
            Intent intent = new Intent(context, ActivityAudioEditor.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("music", music);
            intent.putExtra("music_bundle", bundle);
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, context.getString(R.string.format_not_support, ext));
        }
    }

    /**
     * Toggles every editing control except the zoom buttons. It is called with false at startup
     * and while a save runs, and with true after decoding or saving finishes.
     */
    private void setEditingEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        soundWaveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startInput.setEnabled(enabled);
        endInput.setEnabled(enabled);
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = DialogBuilders.createBuilder(this);
        builder.title = getString(R.string.error);
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);
        AlertDialog.show(this, builder);
    }

    /**
     * The suggested name is built from the audio directory, the title and the source extension,
     * has a suffix added, and is shown as a display name. All of its text is selected with the
     * keyboard open. An empty or existing name leaves the dialog open with a toast, because
     * dismiss is not called on that path.
     */
    private void showSaveDialog(SaveClipTask task) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTheme(editText, EditTextStyles.DIALOG, "TAG_DIALOG_EDIT_TEXT");
        // Typed names are limited to 50 characters.
        EditTextStyle.setMaxLength(editText, 50);
        String extension = FileNames.getExtension(music.getDisplayName(), true);
        editText.setText(FileNames.toDisplayName(FileNames.withSuffix(AudioPaths.getDirectory() + music.getTitle() + extension, getString(R.string.audio_editor_extension))));
        Selection.selectAll(editText.getText());
        KeyboardUtil.showKeyboard(editText, this);
        AlertDialog.Builder builder = DialogBuilders.createBuilder(this);
        DialogInterface.OnClickListener positiveClick = (dialog, which) -> {
            String saveFileName = EditTextStyle.getText(editText, false);
            if (StringUtil.isEmpty(saveFileName)) {
                ToastUtil.showToast(getApplicationContext(), R.string.equalizer_edit_input_error);
                return;
            }
            // The full path reuses the source extension, so the clip keeps the original file's
            // extension.
            String newFileName = AudioPaths.getDirectory() + saveFileName + extension;
            if (FileNames.exists(newFileName)) {
                ToastUtil.showToast(getApplicationContext(), R.string.name_exist);
                return;
            }
            // The task receives the full output path and is executed here, once. The menu handler
            // builds a fresh task for each save because an AsyncTask instance can only be executed
            // one time.
            task.executeOnExecutor(executor, new String[]{newFileName});
            DialogHelper.dismiss(this, builder);
        };
        DialogInterface.OnClickListener negativeClick = (dialog, which) -> DialogHelper.dismiss(this, builder);
        builder.title = getString(R.string.save);
        builder.view = editText;
        builder.style = 37;
        builder.positiveText = getString(R.string.save).toUpperCase();
        builder.positiveListener = positiveClick;
        builder.negativeText = getString(R.string.cancel).toUpperCase();
        builder.negativeListener = negativeClick;
        // Hides the keyboard on every way the dialog closes, including cancel and save.
        builder.onDismissListener = dialog -> KeyboardUtil.hideKeyboard(editText, this);
        AlertDialog.show(this, builder);
    }

    /**
     * Both answers lead on to the name dialog. Only "yes" with disableIgnore set turns the
     * ignore-short-music preference off, so later short clips skip this warning in trySave.
     */
    private void showOverwriteDialog(SaveClipTask task, boolean disableIgnore) {
        AlertDialog.Builder builder = DialogBuilders.createBuilder(this);
        DialogInterface.OnClickListener yesClick = (dialog, which) -> {
            if (disableIgnore) {
                MusicPreferences.getInstance().setIgnore60secondsMusic(false);
            }

            showSaveDialog(task);
            DialogHelper.dismiss(this, builder);
        };
        DialogInterface.OnClickListener noClick = (dialog, which) -> {
            showSaveDialog(task);
            DialogHelper.dismiss(this, builder);
        };
        builder.title = getString(R.string.audio_editor_title);
        builder.message = getString(R.string.audio_editor_warning);
        builder.positiveText = getString(R.string.yes).toUpperCase();
        builder.positiveListener = yesClick;
        builder.negativeText = getString(R.string.no).toUpperCase();
        builder.negativeListener = noClick;
        AlertDialog.show(this, builder);
    }

    @Override
    protected boolean isPlainItem(SkinAttributes skinAttributes) {
        return false;
    }

    /**
     * Sets the player's window to whichever region holds the position, then seeks to it. Before
     * the clip, the window runs from 0 to the left bound. Inside the clip, it runs from left to
     * right. After the clip, it runs from right to Integer.MAX_VALUE. For example, with a clip of
     * 2000–5000, scrubbing to 1000 plays 0–2000 and scrubbing to 7000 plays from 5000 onward.
     */
    @Override
    public void onScrub(int position) {
        int soundLeft = soundWaveView.getClipLeftMilliseconds();
        int soundRight = soundWaveView.getClipRightMilliseconds();
        if (position < soundLeft) {
            player.setStartMillis(0);
            player.setEndMillis(soundLeft);
        } else if (position < soundRight) {
            player.setStartMillis(soundLeft);
            player.setEndMillis(soundRight);
        } else {
            player.setStartMillis(soundRight);
            player.setEndMillis(Integer.MAX_VALUE);
        }
        player.seekTo(position);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Pauses the app's main playback and sends an AudioEditorEvent to its listeners before the
        // editor builds its views.
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        AudioController.getInstance().notifyListeners(new AudioEditorEvent());
        StatusBarUtil.setupStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.equalizer_edit);
        toolbar.setNavigationOnClickListener(v -> ActivityAudioEditor.this.onBackPressed());
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_save == item.getItemId()) {
                // Save stops the preview first. A disabled play button means editing is off,
                // either before decoding finishes or while a save is running, so nothing happens
                // then.
                player.stop();
                if (!playButton.isEnabled()) {
                    return true;
                }
                if (ClickGuard.check()) {
                    // Captures the waveform view's current frames and clip duration into a new
                    // task before any dialog is shown.
                    SaveClipTask task = new SaveClipTask(soundWaveView.getSoundFile());
                    task.setStartFrame(soundWaveView.getStartFrame());
                    task.setEndFrame(soundWaveView.getEndFrame());
                    task.setDuration(soundWaveView.getClipDuration());
                    trySave(task);
                }
            }
            return true;
        });
        ThemeUtil.setupToolbar(toolbar);
        soundWaveView = findViewById(R.id.audio_editor_wave);
        lengthText = (TextView) findViewById(R.id.audio_editor_length);
        startInput = (TimeEditText) findViewById(R.id.audio_editor_start_time);
        endInput = (TimeEditText) findViewById(R.id.audio_editor_end_time);
        playButton = (ImageView) findViewById(R.id.audio_editor_play);
        startPlusButton = (ImageView) findViewById(R.id.audio_editor_start_plus);
        startMinusButton = (ImageView) findViewById(R.id.audio_editor_start_minus);
        endPlusButton = (ImageView) findViewById(R.id.audio_editor_end_plus);
        endMinusButton = (ImageView) findViewById(R.id.audio_editor_end_minus);
        zoomInButton = (ImageView) findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.audio_editor_zoom_out);
        startLabel = (TextView) findViewById(R.id.audio_editor_start);
        endLabel = (TextView) findViewById(R.id.audio_editor_end);
        previousButton = (ImageView) findViewById(R.id.audio_editor_previous);
        nextButton = (ImageView) findViewById(R.id.audio_editor_next);
        infoText = (TextView) findViewById(R.id.audio_editor_info);
        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);
        // Previous and next use hold-touch listeners, so they report through onFastForward instead
        // of onClick.
        previousButton.setOnTouchListener(new HoldTouchListener(this));
        nextButton.setOnTouchListener(new HoldTouchListener(this));
        int radius = DensityUtils.dp(this, 4.0f);
        int strokeWidth = DensityUtils.dp(this, 1.0f);
        ViewUtil.setBackgroundDrawable(startLabel, DrawableUtils.createBorder(radius, strokeWidth, Color.WHITE, 0x33FFFFFF));
        ViewUtil.setBackgroundDrawable(endLabel, DrawableUtils.createBorder(radius, strokeWidth, Color.WHITE, 0x33FFFFFF));
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        startInput.setOnInputTimeChangedListener(this);
        endInput.setOnInputTimeChangedListener(this);
        soundWaveView.setOnClipChangedListener(this);
        // The selected flag that onPlayStateChanged sets switches the button between these two
        // images.
        playButton.setImageDrawable(ColorStateUtil.createSelector(this, new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Controls stay disabled until LoadSoundTask installs a decoded sound file.
        setEditingEnabled(false);
        // The permission check is skipped when state is restored. It is also skipped when
        // onOrientationChanged calls this with an empty Bundle.
        if (savedInstanceState == null) {
            PermissionHelper.checkPermissions(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        if (isLandscape) {
            return R.layout.activity_audio_editor_land;
        } else {
            return R.layout.activity_audio_editor;
        }
    }

    /**
     * When playback stops, resets the player window to the clip bounds, which undoes any wider
     * window left by onScrub. When playback starts, it pauses the app's main playback. In both
     * cases it updates the button and the waveform seek state.
     */
    @Override
    public void onPlayStateChanged(boolean play) {
        if (!play) {
            int soundLeft = soundWaveView.getClipLeftMilliseconds();
            int soundRight = soundWaveView.getClipRightMilliseconds();
            player.setStartMillis(soundLeft);
            player.setEndMillis(soundRight);
        } else if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        playButton.setSelected(play);
        soundWaveView.setSeek(true);
    }

    @Override
    public void onProgressChanged(int progress) {
        soundWaveView.setProgress(progress);
    }

    /**
     * Clamps a negative bound to 0 and mirrors it into the end input and the player's end. It also
     * keeps the start input's max one minimum range before the end. The length label never shows
     * less than the minimum range. For example, with left 1000, right 1500 and a minimum range of
     * 1000, the label shows 1000 even though the span is 500.
     */
    @Override
    public void onClipRightChanged(int rightMilliseconds) {
        if (rightMilliseconds < 0) {
            rightMilliseconds = 0;
        }
        endInput.setText(TimeEditText.format(rightMilliseconds));
        player.setEndMillis(rightMilliseconds);
        startInput.setMaxTime((int) (rightMilliseconds - soundWaveView.getMinRangeTime()));
        endInput.setMaxTime(soundWaveView.getDuration());
        int duration = rightMilliseconds - soundWaveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.format((int) Math.max(soundWaveView.getMinRangeTime(), duration)));
    }

    /**
     * Mirror of onClipRightChanged for the left bound. It raises the end input's minimum to left
     * plus the minimum range and leaves the end input's maximum untouched.
     */
    @Override
    public void onClipLeftChanged(int leftMilliseconds) {
        if (leftMilliseconds < 0) {
            leftMilliseconds = 0;
        }
        startInput.setText(TimeEditText.format(leftMilliseconds));
        player.setStartMillis(leftMilliseconds);
        endInput.setMinTime((int) (leftMilliseconds + soundWaveView.getMinRangeTime()));
        int duration = soundWaveView.getClipRightMilliseconds() - leftMilliseconds;
        lengthText.setText(TimeEditText.format((int) Math.max(soundWaveView.getMinRangeTime(), duration)));
    }

    @Override
    protected void initData() {
        boolean loading = false;
        // Runs the base initData first, before anything that depends on this class's own fields.
        super.initData();

        Bundle extra = getIntent().getBundleExtra("music_bundle");
        if (extra != null) {
            music = (Music) extra.getParcelable("music");
        }
        // The default Music is used when the intent carried none, so the code below always has a
        // track.
        if (music == null) {
            music = Music.createDefault();
        }
        executor = Executors.newCachedThreadPool();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            player = new SoundPlayer(music);
            player.addListener(this);
            boolean prepared = player.prepare();
            if (prepared) {
                // The track-number field holds the duration in this class. When it is 0, it is
                // filled from the prepared player, and decoding starts only if it is non-zero
                // after that.
                if (music.getTrackNumber() == 0) {
                    music.setTrackNumber(player.getDuration());
                }
                // Only a known duration lets the sound file be loaded
                if (music.getTrackNumber() != 0) {
                    new LoadSoundTask().executeOnExecutor(executor, new Music[]{music});
                    loading = true;
                }
            }
        }
        // Any failure (player not prepared, or no known duration) shows a single error toast and
        // leaves editing disabled.
        if (!loading) {
            ToastUtil.showToast(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the preview after the base back handling.
        player.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The End label sets the clip's right bound to the current playback position. This
            // works only while the player is active and the position is past the left bound. The
            // length label here shows the raw clip duration, without the minimum-range floor.
            case R.id.audio_editor_end:
                if (player.isActive()) {
                    int position = player.getPosition();
                    if (position >= 0) {
                        if (position > soundWaveView.getClipLeftMilliseconds()) {
                            soundWaveView.setClipRight(position);
                            player.setEndMillis(position);
                            endInput.setText(TimeEditText.format(position));
                            startInput.setMaxTime((int) (position - soundWaveView.getMinRangeTime()));
                            lengthText.setText(TimeEditText.format(soundWaveView.getClipDuration()));
                        } else {
                            ToastUtil.showToast(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.showToast(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_end_minus:
                // Nudges by 10 (for example, 5000 becomes 4990). The value is read back from the
                // view before it reaches onClipRightChanged, so the inputs show whatever the view
                // actually kept.
                soundWaveView.setClipRight(soundWaveView.getClipRightMilliseconds() - 10);
                onClipRightChanged(soundWaveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_end_plus:
                soundWaveView.setClipRight(soundWaveView.getClipRightMilliseconds() + 10);
                onClipRightChanged(soundWaveView.getClipRightMilliseconds());
                break;
            case R.id.audio_editor_play:
                player.togglePlay();
                break;
            // The Start label mirrors the End label. It also resets the player's end to the
            // current right bound, so the play window matches the new clip.
            case R.id.audio_editor_start:
                if (player.isActive()) {
                    int position = player.getPosition();
                    if (position >= 0) {
                        if (position < soundWaveView.getClipRightMilliseconds()) {
                            soundWaveView.setClipLeft(position, false);
                            player.setStartMillis(position);
                            player.setEndMillis(soundWaveView.getClipRightMilliseconds());
                            startInput.setText(TimeEditText.format(position));
                            endInput.setMinTime((int) (position + soundWaveView.getMinRangeTime()));
                            lengthText.setText(TimeEditText.format(soundWaveView.getClipDuration()));
                        } else {
                            ToastUtil.showToast(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.showToast(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_start_minus:
                // Same 10-step nudge as the end buttons, read back from the view before it reaches
                // onClipLeftChanged.
                soundWaveView.setClipLeft(soundWaveView.getClipLeftMilliseconds() - 10, false);
                onClipLeftChanged(soundWaveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_start_plus:
                soundWaveView.setClipLeft(soundWaveView.getClipLeftMilliseconds() + 10, false);
                onClipLeftChanged(soundWaveView.getClipLeftMilliseconds());
                break;
            case R.id.audio_editor_zoom_in:
                soundWaveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                soundWaveView.zoomOut();
                updateZoomButtons();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The player is null if initData never ran, so it is released only when it exists.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Called by the HoldTouchListener attached to previous and next. Each call steps the player
     * back or forward only while it is active; otherwise it shows a toast.
     */
    @Override
    public void onFastForward(View view) {
        if (view == previousButton) {
            if (player.isActive()) {
                player.previous();
            } else {
                ToastUtil.showToast(this, R.string.audio_editor_no_playing);
            }
        } else if (view == nextButton) {
            if (player.isActive()) {
                player.next();
            } else {
                ToastUtil.showToast(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the preview whenever the activity leaves the foreground.
        player.stop();
    }

    @Override
    public void onTimeChanged(TimeEditText editText, String timeText, int timeMillis) {
        if (startInput == editText) {
            if (timeMillis > soundWaveView.getClipRightMilliseconds()) {
                timeMillis = soundWaveView.getClipRightMilliseconds();
                editText.setText(TimeEditText.format(timeMillis));
            }
            soundWaveView.setClipLeft(timeMillis, false);
            player.setStartMillis(timeMillis);
        } else if (endInput == editText) {
            if (TextUtils.isEmpty(timeText)) {
                timeMillis = soundWaveView.getClipLeftMilliseconds();
                editText.setText(TimeEditText.format(timeMillis));
            } else if (timeMillis < soundWaveView.getClipLeftMilliseconds()) {
                timeMillis = soundWaveView.getClipLeftMilliseconds();
                editText.setText(TimeEditText.format(timeMillis));
            }
            soundWaveView.setClipRight(timeMillis);
            player.setEndMillis(timeMillis);
        }
        int duration = soundWaveView.getClipRightMilliseconds() - soundWaveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.format((int) Math.max(soundWaveView.getMinRangeTime(), duration)));
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        // Rebuilds the layout for the new orientation but keeps the same player and decoded sound
        // file.
        super.onOrientationChanged(landscape);
        // Keep the old views to carry their state over to the new layout
        SoundWaveView oldSoundWaveView = soundWaveView;
        View oldToggleView = playButton;
        TimeEditText oldStartView = startInput;
        TimeEditText oldEndView = endInput;
        TextView infoTextView = infoText;

        setContentView(createContentView());
        // Passing an empty Bundle skips the permission check. Only the base initData runs
        // afterwards, so the player is not recreated and the file is not decoded again.
        initView(rootView, new Bundle());
        super.initData();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
        }
        // Copies the input limits, info text, enabled and selected state, and waveform editor
        // state from the old views. This overrides the disabled state that initView just set.
        if (oldSoundWaveView != null) {
            startInput.setMinTime(oldStartView.getMinTime());
            startInput.setMaxTime(oldStartView.getMaxTime());
            endInput.setMinTime(oldEndView.getMinTime());
            endInput.setMaxTime(oldEndView.getMaxTime());
            infoText.setText(infoTextView.getText());
            setEditingEnabled(oldToggleView.isEnabled());
            playButton.setSelected(oldToggleView.isSelected());
            soundWaveView.setEditorState(oldSoundWaveView);
            updateZoomButtons();
        }
    }

    /**
     * Decodes the first Music on the executor, then installs the result on the UI thread. A null
     * result shows an error toast and leaves editing disabled. On success, both inputs' maximum
     * becomes the full duration and editing is enabled.
     */
    private class LoadSoundTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeSoundFile((Music[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showDecodedFile((SoundFile) result);
        }

        protected SoundFile decodeSoundFile(Music... musics) {
            return SoundFile.decode(musics[0]);
        }

        protected void showDecodedFile(SoundFile soundFile) {
            if (soundWaveView == null) {
                return;
            }
            if (soundFile != null) {
                infoText.setText(soundFile.getInfo());
                soundWaveView.setSoundFile(soundFile);
                updateZoomButtons();
                setEditingEnabled(true);
                startInput.setMaxTime(soundWaveView.getDuration());
                endInput.setMaxTime(soundWaveView.getDuration());
            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Saves the range captured from the waveform view when Save was tapped. Editing is disabled
     * before the background work starts and re-enabled when it ends.
     */
    private class SaveClipTask extends AsyncTask {
        SoundFile soundFile;
        int startFrame;
        int endFrame;
        /**
         * Clip length. trySave checks it against the 39 minimum and the short-music limit, and it
         * is stored in the new Music's track-number field.
         */
        int duration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected void onPreExecute() {
            setEditingEnabled(false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveClip((String[]) params);
        }

        /**
         * Copies album, artist, play count and genres from the source and takes the title from the
         * clip path. Size and modified time are read from clipFile when this runs, which is before
         * soundFile.save writes it.
         */
        private Music buildClipMusic(File clipFile, Music old) {
            Music clipMusic = new Music();
            clipMusic.setTitle(FileNames.toDisplayName(clipFile.getAbsolutePath()));
            clipMusic.setAlbum(old.getAlbum());
            clipMusic.setArtist(old.getArtist());
            clipMusic.setPlayCount(old.getPlayCount());
            clipMusic.setGenres(old.getGenres());
            clipMusic.setTrackNumber(duration);
            clipMusic.setSize(clipFile.length());
            clipMusic.setDateModified(clipFile.lastModified());
            clipMusic.setDisplayName(clipFile.getAbsolutePath());
            return clipMusic;
        }

        /**
         * Returns true only when the frames are written and the database insert returns an id
         * other than -1. The frame count is at least 1; for example, start 100 and end 100 still
         * write one frame. On Android R and later, the clip goes through MediaStoreOutput with the
         * source file; on earlier versions, it goes through FileOutput.
         */
        protected Boolean saveClip(String... fileNames) {
            boolean succeed = false;
            int numFrames = endFrame - startFrame;
            if (numFrames <= 0) {
                numFrames = 1;
            }
            File clipFile = new File(fileNames[0]);
            try {
                Music clipMusic = buildClipMusic(clipFile, music);
                OutputTarget outputTarget;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outputTarget = new MediaStoreOutput(clipMusic, soundFile.getSourceFile());
                } else {
                    outputTarget = new FileOutput(clipMusic);
                }
                if (soundFile.save(outputTarget, startFrame, numFrames)) {
                    // Assigns succeed from the insert result inside the condition. An insert that
                    // returns -1 falls through to the cleanup below.
                    if (succeed = MusicDataManager.getInstance().insertMusic(clipMusic) != -1) {
                        return succeed;
                    }
                } else {
                    succeed = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Remove a partly written or unregistered clip
            if (!succeed) {
                FileNames.delete(clipFile);
            }
            return succeed;
        }

        @Override
        protected void onPostExecute(Object result) {
            finishSave((Boolean) result);
        }

        /**
         * Re-enables editing and reports the result. On success it notifies queue listeners and
         * ends the activity; on failure the editor stays open for another attempt.
         */
        protected void finishSave(Boolean success) {
            if (soundWaveView != null) {
                setEditingEnabled(true);
            }
            ToastUtil.showToast(getApplicationContext(), success ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (success) {
                AudioController.getInstance().notifyQueueUpdated();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }
    }
}
