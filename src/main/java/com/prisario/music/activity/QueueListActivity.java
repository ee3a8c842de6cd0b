/*
 * Shows AudioController's playback queue, reloading the adapter from getMusicList(false) when the
 * list changes and after returning from another activity. The toolbar title shows the playing
 * position and the queue size, and it is recomputed on track, queue and list changes. On open, the
 * list scrolls so the playing item is at the top. Rows sit in an ItemTouchHelper whose long-press
 * drag is off, so a drag starts only through an explicit startDrag call.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.CommonDialog;
import util.ClickGuard;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import app.audio.AudioController;
import skin.SkinAttributes;
import com.prisario.music.view.recycle.ItemTouchCallback;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import util.StatusBarUtil;
import util.ToastUtil;

import free.mediaplayer.mp3.audio.music.R;

public class QueueListActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    MusicRecyclerView recyclerView;
    ItemTouchHelper itemTouchHelper;
    private WrapContentLinearLayoutManager layoutManager;
    QueueAdapter adapter;
    Runnable scrollRunnable = new QueueScrollRunnable(this);

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(rootView.findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.slidingmenu_queue);
        toolbar.setNavigationOnClickListener(new QueueBackClickListener(this));
        toolbar.inflateMenu(R.menu.now_playing_menu);
        toolbar.setOnMenuItemClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(findViewById(R.id.layout_list_empty));
        layoutManager = new WrapContentLinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new QueueAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);
        // The callback gets no drag listener, and long-press drag is disabled just below.
        ItemTouchCallback callBack = new ItemTouchCallback(null);
        callBack.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callBack);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The queue must be loaded first so the playing index exists in the adapter when
        // scrolling.
        onMusicListChanged();
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getPlayingIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.clear_playing_queue) {
            // Nothing is removed here; the dialog receives a builder holding MusicSet id -9.
            CommonDialog.newInstance(4, new builder.DefaultMusicSetBuilder().setMusicSet(new com.prisario.music.entity.MusicSet(-9))).show(getSupportFragmentManager(), null);
        } else if (id == R.id.add_song_to) {
            // An empty queue shows a toast instead of opening the add-to-playlist screen.
            if (adapter.getItemCount() == 0) {
                ToastUtil.show(this, 0, getResources().getString(R.string.list_is_empty));
            } else if (ClickGuard.canClick()) {
                ActivityAddToPlayList.startWithMusics(this, AudioController.getInstance().getMusicList(false));
            }
        }
        // Returns false, so the click is not marked as handled.
        return false;
    }

    final void updateTitle() {
        int count = adapter.getItemCount();
        // The position is 1-based. For example, playing index 2 in a queue of 10 gives "(3/10)".
        // An empty queue gives "(0/0)" whatever the playing index is.
        int index = count == 0 ? 0 : AudioController.getInstance().getPlayingIndex() + 1;
        toolbar.setTitle(getString(R.string.slidingmenu_queue) + "(" + index + "/" + count + ")");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list_old;
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null music is ignored: no redraw and no title update.
        if (music != null) {
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);
        // Redraws rows with the new theme; the adapter is null before initView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueChanged() {
        // Only the title changes; the adapter is not reloaded here.
        updateTitle();
    }

    @Override
    public void onMusicListChanged() {
        // Replaces the adapter data with the current queue and then recomputes the title from the
        // new count.
        adapter.setMusics(AudioController.getInstance().getMusicList(false));
        updateTitle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the queue on every result, whatever the request or result code; the title is not
        // updated here.
        adapter.setMusics(AudioController.getInstance().getMusicList(false));
    }
}
