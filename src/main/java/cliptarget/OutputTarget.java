package cliptarget;

import com.prisario.music.entity.Music;

import java.io.File;

/**
 * Where the audio editor writes a clip: the file named by the clip's entry (its display name holds
 * the path), and how the finished file is made known to the system's media index.
 */
public abstract class OutputTarget {
    protected final Music music;

    protected OutputTarget(Music music) {
        this.music = music;
    }

    public File getFile() {
        return new File(music.getDisplayName());
    }

    /** The clip is written: its entry takes the file's size and time, then the system is told. */
    public void publish() {
        File file = getFile();
        music.setSize(file.length());
        music.setDateModified(file.lastModified() / 1000);
        scan(file);
    }

    protected abstract void scan(File file);
}
