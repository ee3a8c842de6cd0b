package app.ui;

import com.prisario.music.entity.Music;

/**
 * Keeps which songs of a list are selected, apart from the rows that show them.
 */
public interface SelectionManager {

    boolean isSelected(Music music);

    void setSelected(Music music, boolean selected);
}
