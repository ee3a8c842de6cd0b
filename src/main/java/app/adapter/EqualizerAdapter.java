/*
 * Shows one vertical seek bar per equalizer band in a RecyclerView, reading each band's level from
 * the shared EqualizerManager preset and mapping it to seek bar progress. Every row's holder
 * forwards seek events to the one listener set through setSeekBarListener and updates its own
 * value label as the bar moves. Rows are tagged with their band index so that listener can tell
 * bands apart. The payload "updateState" refreshes only the enabled states, while any other
 * payload leads to a full rebind.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.EqualizerStyles;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.SeekBar;

import free.mediaplayer.mp3.audio.music.R;

import equalizer.EqualizerUtils;
import app.equalizer.EqualizerManager;

import app.theme.ThemeManager;
import app.math.MathUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 均衡器适配器
 */
public class EqualizerAdapter extends RecyclerView.Adapter {
    /**
     * One flag per band, ten in all, cleared on a band's first bind; bindBand indexes it by
     * adapter position, so positions must stay below ten.
     */
    private final boolean[] bandEnabled = new boolean[10];
    private ActivityEqualizer activity;
    private LayoutInflater inflater;
    /**
     * Defaults to five rows until setBandCount is called, and doubles as the item count.
     */
    private int bandCount = 5;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    public EqualizerAdapter(ActivityEqualizer activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        Arrays.fill(bandEnabled, true);
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
        notifyDataSetChanged();
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    @Override
    public int getItemCount() {
        return bandCount;
    }

    /**
     * Redraws only the enabled states: the payload routes each visible row to updateEnabled
     * instead of a full bind.
     */
    public void refreshEnabledStates() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    /**
     * Resets every flag and rebinds all rows, since an empty-string payload does not match
     * "updateState" and falls through to the full bind.
     */
    public void resetBandStates() {
        Arrays.fill(bandEnabled, true);
        notifyItemRangeChanged(0, getItemCount(), "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.contains("updateState")) {
            ((EqualizerViewHolder) holder).updateEnabled();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EqualizerViewHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EqualizerViewHolder) holder).bindBand();
    }

    private class EqualizerViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {

        private final SeekBar seekBar;
        private final TextView titleText;
        private final TextView valueText;

        public EqualizerViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_item_seek);
            titleText = itemView.findViewById(R.id.equalizer_item_text);
            valueText = itemView.findViewById(R.id.equalizer_item_value);
            seekBar.setOnSeekBarChangeListener(this);
            EqualizerStyles.bindEqualizerView(ThemeManager.getInstance().getSkinAttributes(), "equalizerVerticalSeekBar", seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(seekBar, progress, fromUser);
            }
            // Maps progress onto -15..15: with max 100, progress 75 gives 0.75 * 30 - 15 = 7.5,
            // and progress 0 gives -15.
            float value = (float) progress / (float) seekBar.getMax() * 30f - 15f;
            valueText.setText(String.valueOf(MathUtils.clamp(-15, 15, value)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBarListener != null) {
                seekBarListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBarListener != null) {
                seekBarListener.onStopTrackingTouch(seekBar);
            }
        }

        public void updateEnabled() {
            // Follows the global equalizer switch, not a per-band state, so all rows enable or
            // disable together.
            seekBar.setEnabled(EqualizerManager.getInstance().isEnabled());
            titleText.setEnabled(EqualizerManager.getInstance().isEnabled());
            valueText.setEnabled(EqualizerManager.getInstance().isEnabled());
        }

        public void bindBand() {
            int adapterPosition = getAdapterPosition();
            // Converts the stored band level to a fraction with EqualizerUtils.toFraction and
            // scales it by the bar's max; the int cast drops the fractional part, so 0.505 of max
            // 100 becomes 50.
            int progress = (int) (EqualizerUtils
                    .toFraction(EqualizerManager.getInstance().getEqualizer().getPreset().getBandLevel(adapterPosition)) * seekBar.getMax());
            if (bandEnabled[adapterPosition] == true) {
                seekBar.setProgress(progress);
                bandEnabled[adapterPosition] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Tags the bar with its band index so code handed the SeekBar, such as the shared
            // listener, can tell which band moved.
            seekBar.setTag(R.id.seek_bar_index, adapterPosition);
            titleText.setText(EqualizerUtils.getBandLabel(adapterPosition));
            updateEnabled();

        }
    }
}
