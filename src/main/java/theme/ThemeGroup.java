/*
 * One named category of picture and gradient themes read from the themes list. Themes accumulate
 * through addPicture in document order, and the list is returned directly so the loader can extend
 * it. getDisplayName maps the known English group keys to localized strings.
 */
package theme;

import android.content.Context;

import app.theme.PictureColorTheme;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeGroup {

    private final List<PictureColorTheme> pictures;
    private String name;

    public ThemeGroup() {
        pictures = new ArrayList<>();
    }

    public void addPicture(PictureColorTheme pictureColorTheme) {
        pictures.add(pictureColorTheme);
    }

    /**
     * For example, "Space" gives the themes_classify_space string and "Colors" gives
     * themes_gradient. An unknown name, or null, is returned unchanged.
     */
    public String getDisplayName(Context context) {
        if ("All".equals(name)) {
            return context.getString(R.string.themes_classify_all);
        }
        if ("Colors".equals(name)) {
            return context.getString(R.string.themes_gradient);
        }
        if ("Natural".equals(name)) {
            return context.getString(R.string.themes_classify_natural);
        }
        if ("Cartoon".equals(name)) {
            return context.getString(R.string.themes_classify_cartoon);
        }
        if ("Space".equals(name)) {
            return context.getString(R.string.themes_classify_space);
        }
        if ("Animal".equals(name)) {
            return context.getString(R.string.themes_classify_animal);
        }
        if ("Others".equals(name)) {
            return context.getString(R.string.themes_classify_others);
        }
        return name;
    }

    public List<PictureColorTheme> getPictures() {
        return pictures;
    }

    /**
     * The loader merges every other group's themes into the group that answers true here.
     */
    public boolean isAll() {
        return "All".equals(name);
    }

    public void setName(String name) {
        this.name = name;
    }
}
