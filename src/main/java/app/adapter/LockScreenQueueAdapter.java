/*
 * Shows the playback queue on the lock screen as numbered rows with favourite and remove buttons.
 * The caller supplies the Music list through setMusicList, and the adapter only reads it. The
 * playing Music starts from AudioController and is updated by setCurrentMusic, which sends an
 * updateState payload so rows refresh only their highlight and favourite mark. Taps on the row,
 * the favourite button and the remove button all go to one ItemClickListener with the Music, the
 * clicked view and the row position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.audio.MusicUtil;

import java.util.List;

import listener.ItemClickListener;
import app.theme.ThemeManager;
import util.ActivityLauncher;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DeviceUtil;

public class LockScreenQueueAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List musicList;
    private final Context context;
    private ItemClickListener listener;
    private Music currentMusic;

    public LockScreenQueueAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    public void setCurrentMusic(Music currentMusic) {
        this.currentMusic = currentMusic;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(musicList);
    }

    public void setMusicList(List musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the highlight state is redrawn for updateState; any other payload list falls back
        // to the default, which runs the full bind below.
        if (payloads.contains("updateState")) {
            ((LockScreenQueueViewHolder) holder).refreshState();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LockScreenQueueViewHolder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Music item = (Music) musicList.get(position);
        ((LockScreenQueueViewHolder) holder).bind(item);
    }

    private class LockScreenQueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView favoriteView, removeView;
        private TextView titleView, artistView;
        private Music music;

        public LockScreenQueueViewHolder(View itemView) {
            super(itemView);
            favoriteView = itemView.findViewById(R.id.music_item_favorite);
            removeView = itemView.findViewById(R.id.music_item_remove);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);

            itemView.setOnClickListener(this);
            removeView.setOnClickListener(this);
            favoriteView.setOnClickListener(this);

            // The title width is capped at 66% of the screen width minus 128dp. On a 1080px screen
            // at density 3, 128dp is 384px, which gives (1080 - 384) * 0.66 = 459px.
            titleView.setMaxWidth((int) ((DeviceUtil.getScreenWidth(itemView.getContext()) - DensityUtils.dp2px(itemView.getContext(), 128)) * 0.66f));

            int accentColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            // These selector colors switch the title and artist to the accent color when the view
            // is selected, which is how refreshState marks the playing song.
            titleView.setTextColor(ColorStateUtil.createSelector(Color.WHITE, accentColor));
            artistView.setTextColor(ColorStateUtil.createSelector(0xb3ffffff, accentColor));
        }


        void bind(Music music) {
            this.music = music;
            // Right-to-left layouts put the position number after the text
            if (ActivityLauncher.isRtl(context)) {
                // Numbers are 1-based, taken from the adapter position at bind time, so position 0
                // shows as 1.
                titleView.setText(music.getTitle() + ". " + (getAdapterPosition() + 1));
                artistView.setText(music.getArtist() + " - ");
            } else {
                titleView.setText(getAdapterPosition() + 1 + ". " + music.getTitle());
                artistView.setText(" - " + music.getArtist());
            }
            refreshState();
        }

        void refreshState() {
            // The playing state and the favourite state are both recomputed, so an updateState
            // payload also picks up favourite changes.
            final boolean playing = MusicUtil.isSameMusic(currentMusic, music);
            titleView.setSelected(playing);
            artistView.setSelected(playing);
            favoriteView.setSelected(music.isFavorite());
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it reflects moves since bind; it is
                // NO_POSITION while the row is not attached to adapter data.
                listener.onItemClick(music, v, getAdapterPosition());
            }
        }
    }
}
