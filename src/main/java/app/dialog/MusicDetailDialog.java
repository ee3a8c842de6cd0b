/*
 * A dialog that shows a track's tags, file details and audio format, with buttons to open the tag
 * editor or close. The Music, and an optional title, come from the fragment arguments, and the
 * text fields are filled straight from it when the view is built. The four audio-format values are
 * read on a background thread only when the track has none cached, written back onto the Music
 * object and then shown on the main thread via MainHandler. applySkin colors the tagged text and
 * buttons according to whether the theme is light or dark.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;
import app.base.BaseDialog2;
import data.AsyncRunner;
import app.media.AudioInfoReader;
import skin.SkinAttributes;
import util.DateUtil;
import util.DensityUtils;
import util.DeviceUtil;
import util.DrawableUtils;
import util.FileNames;
import util.MainHandler;

public class MusicDetailDialog extends BaseDialog2 implements View.OnClickListener {
    private Music music;
    private TextView channelsView, bitsPerSampleView, bitView, sampleView;

    public static MusicDetailDialog newInstance(Music music) {
        return newInstanceWithTitle(music, null);
    }

    /**
     * A null title leaves the title that comes with the layout unchanged.
     */
    public static MusicDetailDialog newInstanceWithTitle(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("music", music);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Only portrait uses the custom width: when the display's long side is at most 1000 dp the
        // dialog takes 72% of it in pixels, e.g. 2400 px at density 3 is 800 dp and gives 1728 px.
        // Landscape and larger displays keep the base width.
        if (!DeviceUtil.isLandscape(configuration)) {
            int longSide = DeviceUtil.getDisplayWidth(activity, true);
            if (DensityUtils.px2dp(activity, longSide) <= 1000) {
                return (int) (longSide * 0.72f);
            }
        }
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_edit) {
            // Dismissed before the tag editor opens, so the dialog does not stay under the new
            // screen.
            dismiss();
            ActivityEditTags.open(activity, music);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        // Without arguments music stays null and the field filling below would fail on it.
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View rootView = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            ((TextView) rootView.findViewById(R.id.dialog_title)).setText(title);
        }
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_edit).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) rootView.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) rootView.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) rootView.findViewById(R.id.music_edit_genre)).setText(music.getGenres());
        ((TextView) rootView.findViewById(R.id.tv_music_detail_path)).setText(music.getDisplayName());
        ((TextView) rootView.findViewById(R.id.tv_music_detail_number)).setText("" + music.getSortIndex());
        ((TextView) rootView.findViewById(R.id.tv_music_detail_duration)).setText(MusicUtil.formatTime(music.getTrackNumber()));
        ((TextView) rootView.findViewById(R.id.tv_music_detail_size)).setText(MusicUtil.formatSize(getActivity(), music.getSize()));
        ((TextView) rootView.findViewById(R.id.tv_music_detail_date)).setText(DateUtil.format(music.getDateModified() * 1000, "yyyy-MM-dd HH:mm"));
        ((TextView) rootView.findViewById(R.id.tv_music_detail_year)).setText(((music.getYear() == 0) ? "unknown" : ("" + music.getYear())));
        ((TextView) rootView.findViewById(R.id.tv_music_detail_modified_date)).setText(DateUtil.format(music.getDateAdded() * 1000, "yyyy-MM-dd HH:mm"));
        ((TextView) rootView.findViewById(R.id.tv_music_detail_file_name)).setText(FileNames.getFileName(music.getDisplayName(), true));
        channelsView = (TextView) rootView.findViewById(R.id.tv_music_detail_channels);
        bitsPerSampleView = (TextView) rootView.findViewById(R.id.tv_music_detail_bits_per_sample);
        bitView = (TextView) rootView.findViewById(R.id.tv_music_detail_bit);
        sampleView = (TextView) rootView.findViewById(R.id.tv_music_detail_sample);
        // Stored values of -1 trigger a read; once the background read has written its results
        // back, a later dialog for the same Music object skips the read and uses the else branch.
        if (music.getPosition() == -1 || music.getQueueIndex() == -1) {
            // Read the audio info in the background, then show it on the main thread
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The four values go into music in the same slot order the else branch reads
                    // them back, and into showAudioInfo in the same argument order.
                    final int[] info = AudioInfoReader.getInstance().readAudioInfo(MusicDetailDialog.this.music);
                    MusicDetailDialog.this.music.setPosition(info[0]);
                    MusicDetailDialog.this.music.setQueueIndex(info[1]);
                    MusicDetailDialog.this.music.setDiscNumber(info[2]);
                    MusicDetailDialog.this.music.setSampleRate(info[3]);
                    // The views are updated on the main thread because this runnable runs on a
                    // background thread.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            MusicDetailDialog.this.showAudioInfo(info[0], info[1], info[2], info[3]);
                        }
                    });
                }
            });
        } else {
            showAudioInfo(music.getPosition(), music.getQueueIndex(), music.getDiscNumber(), music.getSampleRate());
        }
        final NestedScrollView nestedScroller = rootView.findViewById(R.id.scroll_view);
        // Posted so the scroll happens after the first layout pass, leaving the details scrolled
        // to the top.
        nestedScroller.post(() -> nestedScroller.scrollTo(0, 0));
        return rootView;
    }

    private void showAudioInfo(int bitPerSecond, int sampleRate, int channels, int bitsPerSample) {
        // The views are assigned in onCreateView; until then this returns without touching
        // anything.
        if (sampleView == null) {
            return;
        }
        // Zero or negative values throughout show "unknown" instead of a number.
        if (sampleRate <= 0) {
            sampleView.setText("unknown");
        } else {
            sampleView.setText(sampleRate + " Hz");
        }
        if (bitPerSecond <= 0) {
            bitView.setText("unknown");
        } else {
            // Below 1000 the value is shown in bps; from 1000 up it is divided by 1000 with
            // integer division, e.g. 320000 gives "320 kbps" and 1500 gives "1 kbps".
            if (bitPerSecond < 1000) {
                bitView.setText(bitPerSecond + " bps");
            } else {
                bitView.setText((bitPerSecond / 1000) + " kbps");
            }
        }
        if (channels <= 0) {
            channelsView.setText("unknown");
        } else {
            channelsView.setText("" + channels);
        }
        if (bitsPerSample <= 0) {
            bitsPerSampleView.setText("unknown");
        } else {
            bitsPerSampleView.setText("" + bitsPerSample);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Each tag handled here chooses between a light-theme and a dark-theme color and returns
        // true; unknown tags go to the base class.
        if ("dialogContentMessage".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int textColor = -13619152;
                if (!skinAttributes.isLightTheme()) {
                    textColor = -1;
                }
                textView.setTextColor(textColor);
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int messageColor = -1724895184;
                if (!skinAttributes.isLightTheme()) {
                    messageColor = -855638017;
                }
                textView.setTextColor(messageColor);
            }
            return true;
        } else if ("buttonEdit".equals(tag)) {
            // Unlike the message tags, this cast has no instanceof check, so a view tagged
            // "buttonEdit" must be a TextView.
            TextView editButton = (TextView) view;
            int buttonTextColor = -570425344;
            if (!skinAttributes.isLightTheme()) {
                buttonTextColor = -1;
            }
            editButton.setTextColor(buttonTextColor);
            // The edit button gets a rounded background with an 8 dp corner radius, and its fill
            // and stroke both switch with the theme.
            int strokeColor = skinAttributes.isLightTheme() ? 637534208 : 872415231;
            int radius = DensityUtils.dp2px(activity, 8.0f);
            view.setBackground(DrawableUtils.createRoundedDrawable(skinAttributes.isLightTheme() ? 218103808 : 234881023, strokeColor, radius));
            return true;
        } else if ("buttonCancel".equals(tag)) {
            ((TextView) view).setTextColor(-1);
            int radius = DensityUtils.dp2px(activity, 8.0f);
            // The cancel button is filled with the theme color and keeps the same stroke in both
            // themes.
            view.setBackground(DrawableUtils.createRoundedDrawable(skinAttributes.getThemeColor(), 872415231, radius));
            return true;
        } else {
            return super.applySkin(skinAttributes, tag, view);
        }
    }
}
