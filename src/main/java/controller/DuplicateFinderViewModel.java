/*
 * Scans every song on the data thread for copies, and keeps the songs the user picks for deletion,
 * both as LiveData for the screen. startScan reads the full song list and posts a ScanState for
 * each song while it runs. It then posts an empty selection and a stopped state that holds only
 * groups of two or more copies. The selection methods build a fresh list on each change.
 * Select-all only sees songs once a stopped state is posted, so before that it has nothing to
 * pick.
 */
package controller;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.duplicate.DuplicateGroup;
import app.ui.SelectionManager;
import data.AsyncRunner;
import data.MusicDataManager;

/**
 * The duplicate scan of ActivityDuplicatedFinder and the songs picked for deletion. Songs are
 * copies when title, artist and length (in whole seconds) match, ignoring case and spaces around.
 */
public class DuplicateFinderViewModel extends ViewModel implements SelectionManager {

    /** Where the scan is: the song being looked at, or (when it stopped) the groups found. */
    public static class ScanState {
        /**
         * True only in the per-song progress states; the final state leaves it false, which
         * allMusics uses to tell that a scan has finished.
         */
        public boolean running;
        /**
         * The 0-based index of the song being looked at, out of total.
         */
        public int current;
        public int total;
        public Music music;
        public List<DuplicateGroup> groups = new ArrayList<>();
    }

    private final MutableLiveData<ScanState> scanState = new MutableLiveData<>();
    private final MutableLiveData<List<Music>> selectedMusics = new MutableLiveData<>(new ArrayList<>());
    /**
     * Set as soon as a scan is started, not when it ends.
     */
    private boolean loaded;

    public MutableLiveData<ScanState> getScanState() {
        return scanState;
    }

    public MutableLiveData<List<Music>> getSelectedMusics() {
        return selectedMusics;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void startScan() {
        loaded = true;
        AsyncRunner.execute(() -> {
            List<Music> musics = MusicDataManager.getInstance().getMusicList(new MusicSet(MusicSet.ALL));
            Map<String, List<Music>> byKey = new LinkedHashMap<>();
            for (int i = 0; i < musics.size(); i++) {
                Music music = musics.get(i);
                // A new object for each song, so observers never see a state while it changes;
                // postValue keeps only the latest pending value, so the screen may skip songs.
                ScanState state = new ScanState();
                state.running = true;
                state.current = i;
                state.total = musics.size();
                state.music = music;
                scanState.postValue(state);
                // Example: title " Hello ", artist "ABBA" and 185400 ms give "hello\nabba\n185".
                // Integer division cuts to whole seconds, so 185999 ms matches as well, but 186000
                // ms does not.
                String key = normalize(music.getTitle()) + "\n" + normalize(music.getArtist()) + "\n" + music.getDuration() / 1000;
                List<Music> copies = byKey.get(key);
                if (copies == null) {
                    copies = new ArrayList<>();
                    byKey.put(key, copies);
                }
                copies.add(new DuplicateMusic(music));
            }
            ScanState done = new ScanState();
            // The LinkedHashMap keeps the groups in the order their first song came in the list;
            // keys with a single song are dropped.
            for (List<Music> copies : byKey.values()) {
                if (copies.size() > 1) {
                    done.groups.add(new DuplicateGroup(copies, done.groups));
                }
            }
            done.total = musics.size();
            // The old selection is cleared before the finished state is posted, so picks from an
            // earlier scan never carry over to the new groups.
            selectedMusics.postValue(new ArrayList<>());
            scanState.postValue(done);
        });
    }

    /** Scans again, e.g. after songs were deleted; the selection is dropped. */
    public void reload() {
        startScan();
    }

    private static String normalize(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    private List<Music> allMusics() {
        List<Music> all = new ArrayList<>();
        ScanState state = scanState.getValue();
        if (state != null && !state.running) {
            for (DuplicateGroup group : state.groups) {
                all.addAll(group.getMusics());
            }
        }
        return all;
    }

    @Override
    public boolean isSelected(Music music) {
        return selectedMusics.getValue().contains(music);
    }

    @Override
    public void setSelected(Music music, boolean selected) {
        // A new list is set rather than the old one changed. Removing first stops a song from
        // being added twice and moves a re-picked song to the end.
        List<Music> list = new ArrayList<>(selectedMusics.getValue());
        list.remove(music);
        if (selected) {
            list.add(music);
        }
        selectedMusics.setValue(list);
    }

    public boolean isAllSelected() {
        List<Music> all = allMusics();
        // An empty result, from no groups or a scan still running, counts as not all selected, so
        // toggleSelectAll then sets allMusics' empty list.
        return !all.isEmpty() && selectedMusics.getValue().containsAll(all);
    }

    public void toggleSelectAll() {
        selectedMusics.setValue(isAllSelected() ? new ArrayList<>() : allMusics());
    }
}
