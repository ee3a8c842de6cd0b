package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.builder.MusicPositionHelper;

/**
 * Joins a list and its A-Z RecyclerIndexBar: the bar shows the first letters of the items' names
 * ("#" for others); touching a letter scrolls the list to the first item with it, and scrolling
 * the list marks the letter of the first visible item. A MusicPositionHelper maps item indexes to
 * adapter positions when the list has header rows.
 */
public class FastScrollController extends RecyclerView.OnScrollListener implements RecyclerIndexBar.OnIndexSelectedListener {
    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private final List<String> itemLetters = new ArrayList<>();
    private MusicPositionHelper positionMapper;

    public FastScrollController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setOnIndexSelectedListener(this);
        recyclerView.addOnScrollListener(this);
    }

    public void setPositionMapper(MusicPositionHelper positionMapper) {
        this.positionMapper = positionMapper;
        refresh();
    }

    /** The items the list shows, in list order. */
    public void setItems(List items) {
        itemLetters.clear();
        List<String> letters = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                String letter = letterOf(item);
                itemLetters.add(letter);
                if (!letters.contains(letter)) {
                    letters.add(letter);
                }
            }
        }
        indexBar.setLetters(letters.toArray(new String[0]));
        indexBar.setVisibility(itemLetters.isEmpty() ? RecyclerView.GONE : RecyclerView.VISIBLE);
        refresh();
    }

    public void updateData(MusicSet set, List items) {
        setItems(items);
    }

    public void update(MusicSet set, List items) {
        setItems(items);
    }

    public void setSectionHelper(MusicPositionHelper positionMapper) {
        setPositionMapper(positionMapper);
    }

    /** The layout manager changed: the index is laid over the list again. */
    public void update() {
        refresh();
    }

    public void setData(int setId, List items) {
        setItems(items);
    }

    public void updateIndex(int setId, List items) {
        setItems(items);
    }

    private static String letterOf(Object item) {
        String name = item instanceof Music ? ((Music) item).getTitle() : item instanceof MusicSet ? ((MusicSet) item).getName()
                : item instanceof LyricFile ? ((LyricFile) item).getName() : String.valueOf(item);
        char c = name == null || name.trim().isEmpty() ? '#' : Character.toUpperCase(name.trim().charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** Marks the letter of the first visible item again (e.g. after a new layout manager). */
    public void refresh() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        int index = positionMapper == null ? position : positionMapper.getMusicIndex(position);
        index = Math.max(0, index);
        if (index < itemLetters.size()) {
            String[] letters = indexBar.getLetters();
            for (int i = 0; i < letters.length; i++) {
                if (letters[i].equals(itemLetters.get(index))) {
                    indexBar.setCurrentIndex(i);
                }
            }
        }
    }

    public void release() {
        recyclerView.removeOnScrollListener(this);
        indexBar.setOnIndexSelectedListener(null);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        refresh();
    }

    @Override
    public void onIndexSelected(int index, String letter) {
        int item = itemLetters.indexOf(letter);
        if (item < 0) {
            return;
        }
        int position = positionMapper == null ? item : positionMapper.getListPosition(item);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onIndexReleased() {
    }
}
