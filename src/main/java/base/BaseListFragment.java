package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import app.ui.EmptyStateView;

import free.mediaplayer.mp3.audio.music.R;

import section.SectionAdapter;

import util.KeyboardUtil;

/**
 * A search page of sectioned rows (SectionAdapter). It starts loading when its view is created;
 * the subclass fills the adapter in onDataLoaded(param, result), sets loaded and calls
 * updateContent. A query that arrives before the data is kept in pendingTitle.
 */
public abstract class BaseListFragment extends BaseFragment implements SearchableFragment, SectionAdapter.Listener {
    /** The songs the page searches: all songs. */
    protected final MusicSet musicSet = new MusicSet(MusicSet.ALL);
    protected RecyclerView recyclerView;
    protected SectionAdapter adapter;
    protected EmptyStateView emptyState;
    protected String pendingTitle;
    protected boolean loaded;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_list;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SectionAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        emptyState = new EmptyStateView(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyState.setEmptyText(getString(R.string.search_no_result));
        emptyState.setProgressVisible(true);
        loadData();
    }

    /** After the subclass has shown the loaded data: the empty view follows the rows shown. */
    protected void updateContent() {
        emptyState.setEmpty(adapter.getItemCount() == 0);
    }

    @Override
    public void onSearch(String keyword) {
        if (loaded) {
            adapter.setTitle(keyword);
            updateContent();
        } else {
            pendingTitle = keyword;
        }
    }

    /** A row is being opened: the search keyboard is closed first. */
    protected void dismissPopups() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            KeyboardUtil.hideKeyboard(focus, activity);
        }
    }

    @Override
    public void onMusicListChanged() {
        loadData();
    }
}
