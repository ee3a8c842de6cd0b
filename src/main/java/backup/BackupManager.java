/*
 * Saves playlists as text files in one folder on external storage and rebuilds them from those
 * files, each action running through AsyncRunner. backupPlaylists writes one file named after the
 * current time. loadBackups counts header and song lines per file and posts the list to the main
 * thread. restoreBackup replays a file line by line, gathering songs under the latest header and
 * adding them when the next header or the end arrives. HEADER is the only marker that tells
 * playlist lines from song paths.
 */
package backup;

import android.app.Activity;
import android.os.Environment;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.audio.AudioController;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import util.MainHandler;
import util.ToastUtil;

/**
 * Backs the playlists up to text files on the device's storage and restores them. A file holds,
 * per playlist, a line "#PLAYLIST<tab>id<tab>name" followed by the paths of its songs.
 */
public class BackupManager {
    /**
     * A song path that began with this prefix would be counted and read as a playlist line.
     */
    private static final String HEADER = "#PLAYLIST\t";
    private static final BackupManager INSTANCE = new BackupManager();

    /** Receives the backups found, newest first, on the main thread. */
    public interface LoadCallback {
        void onLoaded(List<BackupItem> items);
    }

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    public File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory(), "MusicPlayer/PlaylistBackup");
    }

    /** Writes every playlist (favourites included) to a new file, in the background. */
    public void backupPlaylists() {
        AsyncRunner.execute(() -> {
            MusicDataManager db = MusicDataManager.getInstance();
            File dir = getBackupDir();
            // The name changes each second; a second backup within the same second reuses the name
            // and overwrites the first.
            String name = "playlist_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis()) + ".txt";
            File file = new File(dir, name);
            // When the folder is missing and cannot be made, nothing is written and the failure
            // message is shown.
            boolean ok = dir.isDirectory() || dir.mkdirs();
            if (ok) {
                try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
                    for (MusicSet set : db.getPlaylists(true)) {
                        out.println(HEADER + set.getId() + "\t" + set.getName());
                        for (Music music : db.getMusicList(set)) {
                            out.println(music.getDisplayName());
                        }
                    }
                } catch (IOException e) {
                    ok = false;
                }
            }
            ToastUtil.show(AppManager.getInstance().getContext(), ok ? R.string.list_backup_succeed : R.string.list_backup_failed);
        });
    }

    /** Reads the backup folder in the background and hands the backups found to callback. */
    public void loadBackups(LoadCallback callback) {
        AsyncRunner.execute(() -> {
            List<BackupItem> items = new ArrayList<>();
            // listFiles gives null when the folder is missing or unreadable, which ends in an
            // empty list.
            File[] files = getBackupDir().listFiles((d, n) -> n.endsWith(".txt"));
            if (files != null) {
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    int[] counts = new int[2];
                    for (String line : readLines(file)) {
                        // counts[0] counts header lines and counts[1] every other non-empty line,
                        // e.g. two headers and five paths give 2 and 5.
                        counts[line.startsWith(HEADER) ? 0 : 1]++;
                    }
                    items.add(new BackupItem(file, counts[0], counts[1]));
                }
            }
            MainHandler.getInstance().post(() -> callback.onLoaded(items));
        });
    }

    /**
     * Puts the backup's playlists back: a playlist is matched by name (favourites by id) or made
     * anew, and gets the backed-up songs that are still in the library.
     */
    public void restoreBackup(Activity activity, BackupItem item) {
        AsyncRunner.execute(() -> {
            MusicDataManager db = MusicDataManager.getInstance();
            Map<String, Music> byPath = new HashMap<>();
            // Songs are keyed by the same path string that backupPlaylists writes, so a song comes
            // back only if its path is unchanged.
            for (Music music : db.getMusicList(MusicSet.ALL)) {
                byPath.put(music.getDisplayName(), music);
            }
            Map<String, MusicSet> byName = new HashMap<>();
            for (MusicSet set : db.getPlaylists(false)) {
                byName.put(set.getName(), set);
            }
            MusicSet target = null;
            List<Music> musics = new ArrayList<>();
            for (String line : readLines(item.getFile())) {
                if (line.startsWith(HEADER)) {
                    // Adds the songs gathered for the previous playlist before switching; at the
                    // first header target is null, so addTo only clears the list.
                    addTo(target, musics);
                    // Limit 3 keeps tabs inside a name: "#PLAYLIST\t7\tA\tB" gives the id "7" and
                    // the name "A\tB".
                    String[] parts = line.split("\t", 3);
                    String name = parts.length > 2 ? parts[2] : "";
                    // A stored id of "1" goes to the favourites set whatever its name; any other
                    // name reuses an existing playlist or creates one.
                    target = "1".equals(parts[1]) ? new MusicSet(MusicSet.FAVOURITE)
                            : byName.containsKey(name) ? byName.get(name) : db.createSet(name);
                    // Recording the set by name makes a repeated name in the backup merge into the
                    // first set instead of creating another.
                    byName.put(name, target);
                } else if (byPath.containsKey(line)) {
                    musics.add(byPath.get(line));
                }
            }
            // The last playlist's songs are added here, since no header follows them.
            addTo(target, musics);
            AudioController.getInstance().notifyDataChanged();
            ToastUtil.show(activity, R.string.list_recovery_succeed);
        });
    }

    private static void addTo(MusicSet set, List<Music> musics) {
        if (set != null && !musics.isEmpty()) {
            if (set.getId() == MusicSet.FAVOURITE) {
                MusicDataManager.getInstance().addToFavorite(musics, 1);
            } else {
                MusicDataManager.getInstance().addMusicToSet(musics, set);
            }
        }
        // Cleared even when nothing was added, so songs listed before the first header are
        // dropped.
        musics.clear();
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Blank lines are skipped, so they count as neither playlist nor song.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException ignored) {
            // An unreadable file counts as empty.
        }
        // After an IOException partway through, the lines already read are still returned.
        return lines;
    }
}
