package backup;

import java.io.File;

/** One playlist backup file: its name, when it was made, and how many playlists and songs it holds. */
public class BackupItem {
    private final File file;
    private final int playlistCount;
    private final int musicCount;

    public BackupItem(File file, int playlistCount, int musicCount) {
        this.file = file;
        this.playlistCount = playlistCount;
        this.musicCount = musicCount;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public long getTime() {
        return file.lastModified();
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public int getMusicCount() {
        return musicCount;
    }
}
