package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import adapter.GroupAdapter;
import adapter.GroupItem;

import app.ui.EmptyStateView;

import free.mediaplayer.mp3.audio.music.R;

import util.KeyboardUtil;

/**
 * A search page of grouped results (GroupAdapter). It starts loading when its view is created;
 * the subclass fills the adapter in onDataLoaded(param, result), sets dataLoaded and calls
 * onDataLoaded(). A query that arrives before the data is kept in pendingKeyword for the
 * subclass to apply.
 */
public abstract class BaseGroupFragment extends BaseFragment implements SearchableFragment, GroupAdapter.Listener {
    /** The songs the page searches: all songs. */
    protected final MusicSet musicSet = new MusicSet(MusicSet.ALL);
    protected RecyclerView recyclerView;
    protected GroupAdapter adapter;
    protected LoadingIndicator loadingView;
    protected String pendingKeyword;
    protected boolean dataLoaded;
    private EmptyStateView emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_list;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new GroupAdapter(activity, isHeaderEnabled(), this);
        recyclerView.setAdapter(adapter);
        loadingView = new LoadingIndicator(view.findViewById(R.id.loading_progress_bar));
        emptyView = new EmptyStateView(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.search_no_result));
        loadingView.setLoading(true);
        loadData();
    }

    /** Whether each group gets a header row that folds it and leads to its tab. */
    protected boolean isHeaderEnabled() {
        return false;
    }

    /** After the subclass has shown the loaded data: the empty view follows the rows shown. */
    protected void onDataLoaded() {
        emptyView.setEmpty(adapter.getItemCount() == 0);
    }

    @Override
    public void onSearch(String keyword) {
        if (dataLoaded) {
            adapter.setKeyword(keyword);
            onDataLoaded();
        } else {
            pendingKeyword = keyword;
        }
    }

    /** A result is being opened: the search keyboard is closed first. */
    protected void onBeforeItemClick() {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            KeyboardUtil.hideKeyboard(focus, activity);
        }
    }

    /** A group's "more" was tapped; pages that can switch the search tab override this. */
    @Override
    public void onTabChanged(int title) {
    }

    /** Rows show song titles; a changed song is shown again. */
    @Override
    public void onMusicChanged(Music music) {
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    @Override
    public void onMusicListChanged() {
        loadData();
    }
}
