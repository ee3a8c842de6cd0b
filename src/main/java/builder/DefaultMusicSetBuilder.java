package builder;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What a confirm dialog works on (delete, remove from list, clear, ...): the songs, the set they
 * belong to, and an optional message. Each setter returns the builder so calls chain.
 */
public class DefaultMusicSetBuilder {
    private List<Music> musics;
    private MusicSet musicSet;
    private String text;

    /** The one song the dialog is about. */
    public DefaultMusicSetBuilder setMusic(Music music) {
        musics = new ArrayList<>(1);
        musics.add(music);
        return this;
    }

    /** The songs the dialog is about. */
    public DefaultMusicSetBuilder setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    /** The set the songs belong to, or the set the dialog is about. */
    public DefaultMusicSetBuilder setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    /** The message shown instead of the dialog's own. */
    public DefaultMusicSetBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /** The songs; empty when none were given. */
    public List<Music> getMusics() {
        return musics == null ? new ArrayList<>() : musics;
    }

    /** The first song, or null. */
    public Music getMusic() {
        return musics == null || musics.isEmpty() ? null : musics.get(0);
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public String getText() {
        return text;
    }
}
