/*
 * Base adapter for a playlist edit screen where rows can be checked and dragged to reorder.
 * Subclasses supply the holder and its bindContent, and this class fills in the shared name, count
 * and checkbox. Checked sets go straight into the caller's selected collection, and each toggle is
 * reported to the activity. A drag reported through onItemMove swaps two sets in the caller's list
 * at once; a delayed task later writes 1-based positions for the whole list and saves them through
 * AsyncRunner.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import data.AsyncRunner;
import data.MusicDataManager;
import app.dialog.builder.BackupTextFormatter;
import app.drag.DragAdapter;
import app.drag.DragHolder;
import app.event.PlaylistsChanged;
import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import com.lb.library.ListUtil;

import util.DelayExecutor;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class PlaylistEditAdapter2 extends RecyclerView.Adapter<PlaylistEditAdapter2.PlaylistEditHolder> implements DragAdapter, SkinAwareItem {

    protected final ActivityPlaylistEdit activity;

    protected final MusicRecyclerView recyclerView;

    /**
     * Owned by the caller. Rows add and remove sets here directly, and bind reads it to restore
     * each checkbox.
     */
    protected final Collection<MusicSet> selected;

    protected final ItemTouchHelper touchHelper;
    protected LayoutInflater inflater;

    /**
     * The same list the caller passed in, reordered in place by onItemMove.
     */
    protected final List<MusicSet> items;

    public PlaylistEditAdapter2(ActivityPlaylistEdit activity, MusicRecyclerView musicRecyclerView, ItemTouchHelper helper, List<MusicSet> items, Collection<MusicSet> selected) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = musicRecyclerView;
        this.touchHelper = helper;
        this.items = items;
        this.selected = selected;
    }


    @Override
    public void onItemMove(int from, int to) {
        // A move with either index outside the list is ignored, leaving the order and storage
        // unchanged.
        if (ListUtil.isOutOfRange(items, from) || ListUtil.isOutOfRange(items, to)) {
            return;
        }
        Collections.swap(items, from, to);
        // Persist the new sort order, debounced under the same key
        DelayExecutor.schedule("updateListSort", new Runnable() {
            @Override
            public void run() {
                // The list is copied when the delayed task runs, not when it is scheduled, so the
                // copy includes every swap made until then. Positions are then numbered from 1 in
                // list order: after moving index 0 to 1 in [A, B, C], the saved order is B=1, A=2,
                // C=3.
                final List<MusicSet> sets = new ArrayList<>(items);
                for (int i = 0; i < sets.size(); i++) {
                    sets.get(i).setPosition(i + 1);
                }
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The save runs before the PlaylistsChanged notice inside the same task,
                        // so listeners are told only after updateMusicSets returns.
                        MusicDataManager.getInstance().updateMusicSets(sets);
                        AudioController.getInstance().notifyListeners(new PlaylistsChanged());
                    }
                });
            }
        }, 1500);

    }

    public void bindItem(PlaylistEditHolder holder, int position) {
        ThemeManager.getInstance().applySkin(holder.itemView, this);
        holder.bind(items.get(position), position);
    }


    @NonNull
    @Override
    public PlaylistEditHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    protected abstract PlaylistEditHolder createHolder(View view);

    @Override
    public int getItemCount() {
        return ListUtil.size(items);
    }

    @Override
    public long getItemId(int position) {
        // The id is the current position, so it follows the slot rather than the set once rows are
        // swapped.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistEditHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public boolean applySkin(@Nullable SkinAttributes attributes, @Nullable Object item, View View) {
        return false;
    }


    public abstract class PlaylistEditHolder extends RecyclerView.ViewHolder implements DragHolder, View.OnClickListener, View.OnTouchListener {

        public MusicSet music;

        public ImageView checkbox;
        public ImageView dragHandle;
        public ImageView album;
        public TextView title;
        public TextView extra;

        // Retries the refresh while the list is still computing its layout
        public Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // During a layout pass, any pending copy of this runnable is removed before it is
                // reposted 100 ms later, so at most one retry waits at a time. Otherwise the whole
                // list is refreshed.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        public PlaylistEditHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.music_item_checkbox);
            // The checkbox takes no clicks itself, so a tap anywhere on the row reaches onClick.
            checkbox.setClickable(false);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            album = itemView.findViewById(R.id.music_item_album);
            title = itemView.findViewById(R.id.music_item_title);
            extra = itemView.findViewById(R.id.music_item_extra);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }


        public void bind(MusicSet music, int position) {
            this.music = music;
            // bindContent runs first, so the name, count and checkbox set afterwards replace
            // anything a subclass wrote to those views.
            bindContent(music, position);
            title.setText(music.getName());
            extra.setText(BackupTextFormatter.formatCount(music.getMusicCount()));
            checkbox.setSelected(selected.contains(music));
        }

        public abstract void bindContent(MusicSet music, int position);

        @Override
        public void onClick(View v) {
            // The checkbox flips first, and its new state decides whether the set is added to or
            // removed from the selection, keeping the two in step.
            checkbox.setSelected(!checkbox.isSelected());
            if (checkbox.isSelected()) {
                selected.add(music);
            } else {
                selected.remove(music);
            }
            activity.updateTitle();
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
                // A drag starts on finger down only when an item animator exists and is idle. The
                // down event is consumed either way, and every other action returns false.
                if (animator != null && !animator.isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }


}
