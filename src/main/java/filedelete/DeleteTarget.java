package filedelete;

import com.prisario.music.entity.Music;

/**
 * The song whose file a FileDeleter item deletes.
 */
public class DeleteTarget {
    private final Music music;

    public DeleteTarget(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
