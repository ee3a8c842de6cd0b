/*
 * Lists music sets under a header row: four built-in sets (favourites, recently added, most
 * played, recently played) followed by the user's playlists, which can be reordered by dragging.
 * Loading runs through loadData(param) and onDataLoaded(param, result); a null param rebuilds the
 * whole list, while the "updatePlayCount" tag recomputes only the two play-count sets after a
 * track change and patches them in place. The adapter's list, the header helper and the drag
 * callback share one fixed layout: adapter position 0 is the header, positions 1 to 4 are the
 * built-in sets, and playlists start at 5. Both set and list events, like the playlist and list
 * callbacks, trigger a full reload.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MusicSetHeaderHelper;
import com.prisario.music.view.recycle.MusicRecyclerView;

import data.AsyncRunner;
import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.SetMenuDialog;
import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.PermissionHelper;
import app.ui.EmptyStateView;

import app.event.MusicListEvent;
import app.event.MusicSetChangedEvent;

import app.drag.DragAdapter;
import app.drag.DragHolder;
import com.prisario.music.view.recycle.ItemTouchCallback;
import decoration.ListDividerDecoration;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import image.ImageLoader;
import app.image.DefaultCovers;

import base.BaseFragment;


import util.ClickGuard;
import util.DensityUtils;
import util.MainHandler;
import util.ViewUtil;

import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSetListFragment2 extends BaseFragment {

    private EmptyStateView emptyViewHelper;
    private MusicSetHeaderHelper headerHelper;
    private MusicRecyclerView recyclerView;
    private MusicSetAdapter adapter;
    /**
     * Last skin received in onThemeChanged; null until then, in which case rows use the
     * ThemeManager skin.
     */
    private SkinAttributes skin;

    public static MusicSetListFragment2 newInstance() {
        return new MusicSetListFragment2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    /**
     * Holds the view built by headerHelper at adapter position 0; it binds no data of its own.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * One row for a music set; musicSet is replaced on each bind and is what the click and menu
     * handlers act on.
     */
    private class MusicSetHolder extends RecyclerView.ViewHolder implements DragHolder, View.OnClickListener {
        MusicSet musicSet;
        ImageView coverImage;
        TextView titleText;
        TextView extraText;
        View menuButton;

        public MusicSetHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = (TextView) itemView.findViewById(R.id.music_item_title);
            extraText = (TextView) itemView.findViewById(R.id.music_item_extra);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        public void bindMusicSet(MusicSet set) {
            musicSet = set;
            int type = set.getType();
            // The favourites set always shows its fixed default cover with the background cleared;
            // other sets load a cover through ImageLoader, falling back to a default chosen by set
            // type.
            if (type == MusicSet.FAVOURITE) {
                ImageLoader.setResource(coverImage, DefaultCovers.getDefaultCover(MusicSet.FAVOURITE));
                ViewUtil.setBackground(coverImage, null);
            } else {
                ImageLoader.load(coverImage, musicSet, DefaultCovers.forSetId(musicSet.getType()));
            }
            titleText.setText(musicSet.getName());
            extraText.setText(BackupTextFormatter.getDescription(musicSet));
        }

        @Override
        public void onClick(View view) {
            if (view == menuButton) {
                // The menu dialog only opens when ClickGuard.check() returns true.
                if (ClickGuard.check()) SetMenuDialog.newInstance(musicSet).show(getFragmentManager(), null);
            } else if (musicSet.getType() == MusicSet.FAVOURITE) {
                // Opening favourites goes through PermissionHelper.runWithPermission first, while
                // other sets open directly.
                PermissionHelper.runWithPermission(context, true, () -> ActivityAlbumMusic.start(context, musicSet));
            } else {
                ActivityAlbumMusic.start(context, musicSet);
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        // Both event types lead to a full reload of every set.
        if (event instanceof MusicSetChangedEvent) {
            onPlayListChanged();
        } else if (event instanceof MusicListEvent) {
            onPlayListChanged();
        }
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        headerHelper = new MusicSetHeaderHelper(context);
        recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Dividers are inset 72dp at the start and none at the end.
        recyclerView.addItemDecoration(new ListDividerDecoration().setEndOffset(0).setStartOffset(DensityUtils.dpToPx(context, 72.0f)));

        adapter = new MusicSetAdapter(inflater);
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new EmptyStateView(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The progress indicator stays up until onDataLoaded hides it.
        emptyViewHelper.setProgressVisible(true);

        ItemTouchCallback callback = new ItemTouchCallback(new ItemTouchCallback.DragPermission() {
            @Override
            public boolean canDrag(int position) {
                // The header and the four built-in sets keep their place
                return position > 4;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);

        // First load when the view is created; it goes through the null-param path and builds the
        // full list.
        onPlayListChanged();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        emptyViewHelper.setProgressVisible(false);
        // The result is the list built by loadData for the same param.
        ArrayList musicSets = (ArrayList) result;

        if ("updatePlayCount".equals(param)) {
            // Only the two play-count based sets are replaced, shifted by the header row
            if (adapter != null && adapter.getItemCount() > 3) {
                // musicSets holds favourite, recently added, most played, recently played at
                // indices 0 to 3, so most played lands at index 2 and shows at adapter position 3,
                // and recently played at index 3 shows at position 4.
                adapter.musicSets.set(2, (MusicSet) musicSets.get(0));
                adapter.musicSets.set(3, (MusicSet) musicSets.get(1));
                adapter.notifyItemChanged(3);
                adapter.notifyItemChanged(4);
            }
        } else {
            // A full load also feeds the header helper, and the adapter takes the new list as its
            // own.
            headerHelper.setData(musicSets);
            if (adapter != null) adapter.setMusicSets(musicSets);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // After a track change, waits 500 ms and then refreshes with the "updatePlayCount" tag,
        // which both loadData and onDataLoaded check, so only the two play-count rows are
        // recomputed.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh("updatePlayCount");
            }
        }, 500L);
    }

    @Override
    public void onPlayListChanged() {
        loadData();
    }

    @Override
    public void onMusicListChanged() {
        loadData();
    }

    @Override
    protected List loadData(Object param) {
        // Partial path: only most played and recently played are rebuilt and passed to
        // updateMusicSet, and they are returned in the order onDataLoaded writes them back.
        if ("updatePlayCount".equals(param)) {
            List updated = new ArrayList(2);
            MusicSet mostPlayed = BackupTextFormatter.getMostPlayedSet(context);
            MusicDataManager.getInstance().updateMusicSet(mostPlayed);
            MusicSet recentlyPlayed = BackupTextFormatter.getRecentlyPlayedSet(context);
            MusicDataManager.getInstance().updateMusicSet(recentlyPlayed);
            updated.add(mostPlayed);
            updated.add(recentlyPlayed);
            return updated;
        }

        // The sets are computed in one order but added as favourite, recently added, most played,
        // recently played; this order is what puts the play-count sets at indices 2 and 3 and
        // keeps the four built-ins at positions 1 to 4.
        List sets = new ArrayList(3);
        MusicSet favourite = BackupTextFormatter.getFavouriteSet(context);
        MusicDataManager.getInstance().updateMusicSet(favourite);
        MusicSet mostPlayed = BackupTextFormatter.getMostPlayedSet(context);
        MusicDataManager.getInstance().updateMusicSet(mostPlayed);
        MusicSet recentlyAdded = BackupTextFormatter.getRecentlyAddedSet(context);
        MusicDataManager.getInstance().updateMusicSet(recentlyAdded);
        MusicSet recentlyPlayed = BackupTextFormatter.getRecentlyPlayedSet(context);
        MusicDataManager.getInstance().updateMusicSet(recentlyPlayed);

        sets.add(favourite);
        sets.add(recentlyAdded);
        sets.add(mostPlayed);
        sets.add(recentlyPlayed);
        // Playlists follow the built-in sets, so they are the only rows the drag callback allows
        // to move.
        sets.addAll(MusicDataManager.getInstance().getPlaylists(false));
        return sets;
    }

    @Override
    public void onThemeChanged(SkinAttributes attrs) {
        super.onThemeChanged(attrs);
        emptyViewHelper.applyTheme(attrs);
        // Kept for onBindViewHolder; rebinding every row restyles them with the new skin.
        skin = attrs;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private class MusicSetAdapter extends RecyclerView.Adapter implements DragAdapter {

        /**
         * Null until the first setMusicSets; it is shared with onDataLoaded, which writes into it
         * by index.
         */
        private List musicSets;
        private LayoutInflater inflater;

        MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Drag positions are adapter positions; after the header shift, a move from 6 to 5 swaps
         * musicSets[5] and musicSets[4].
         */
        @Override
        public void onItemMove(int fromIndex, int toIndex) {
            // Adapter positions include the header row
            fromIndex = fromIndex - 1;
            toIndex = toIndex - 1;

            // A move that would touch the header (index -1) or fall outside the list is dropped
            // without changing anything.
            if (ListUtil.isInvalidIndex(musicSets, fromIndex) || ListUtil.isInvalidIndex(musicSets, toIndex)) return;
            Collections.swap(musicSets, fromIndex, toIndex);

            // The background save gets a snapshot, so later swaps on the live list do not alter
            // what is being written.
            final List copy = new ArrayList(musicSets);
            int sortIndex = 0;
            for (int i = 0; i < copy.size(); i++) {
                MusicSet set = (MusicSet) copy.get(i);
                // Every set, the built-ins included, is renumbered from 1 in list order, so the
                // saved order matches what is shown.
                set.setSortIndex(++sortIndex);
            }
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDataManager.getInstance().saveMusicSetOrder(copy);
                }
            });
        }

        public void setMusicSets(List list) {
            this.musicSets = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int size = ListUtil.getSize(musicSets);
            // One extra row is added for the header; for example four built-in sets plus two
            // playlists give 7 rows, and an empty list gives 0 rows, so no lone header is shown.
            return size > 0 ? size + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            // Type 0 is the header, type 1 covers the four built-in sets and type 2 the playlists;
            // onCreateViewHolder builds the same row holder for types 1 and 2.
            return position < 5 ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The skin is applied to every row, the header included, before any data is bound.
            SkinAttributes skinToApply = MusicSetListFragment2.this.skin != null ? MusicSetListFragment2.this.skin : ThemeManager.getInstance().getSkin();
            ThemeManager.getInstance().applySkin(holder.itemView, skinToApply, null);

            // Only the header skips binding; other rows read musicSets at position - 1 to skip the
            // header.
            if (holder.getItemViewType() == 0) return;
            ((MusicSetHolder) holder).bindMusicSet((MusicSet) musicSets.get(position - 1));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                // The header view comes from headerHelper, which received its data in
                // onDataLoaded.
                return new HeaderHolder(headerHelper.createView());
            }
            View itemView = inflater.inflate(R.layout.fragment_playlist_list_item, parent, false);
            return new MusicSetHolder(itemView);
        }
    }
}
