/*
 * A Music copy whose equality also depends on its temporary id, so two copies of one song stay
 * distinct.
 */
package com.prisario.music.entity;

public class DuplicateMusic extends Music {
    /**
     * {@code DuplicateMusic} 包装并复制一个 {@code Music} 对象.
     *
     * @param music 要复制的 {@code Music} 对象.
     */
    public DuplicateMusic(Music music) {
        // copyTo leaves tempId out, so it is set afterwards.
        music.copyTo(this);
        this.setTempId(music.getTempId());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        DuplicateMusic music = (DuplicateMusic) obj;

        return getMusicId() == music.getMusicId() && getTempId() == music.getTempId();
    }

    @Override
    public int hashCode() {
        // Example: musicId 5, tempId 2 gives 5, then 160, then 4962.
        int result = super.hashCode();
        result = 31 * result + getMusicId();
        result = 31 * result + getTempId();
        return result;
    }
}
