/*
 * Result container for the themes loader: a flat list of all pictures or a list of groups,
 * depending on the loader mode. Both lists start empty and are handed out mutable, so the loader
 * fills them in place.
 */
package theme;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题分类列表
 */

public class ThemeCatalog {

    private final List<app.theme.PictureColorTheme> allPictures;
    private final List<theme.ThemeGroup> groups;

    public ThemeCatalog() {
        this.allPictures = new ArrayList<>();
        this.groups = new ArrayList<>();
    }

    public List<app.theme.PictureColorTheme> getAllPictures() {
        return allPictures;
    }

    public List<theme.ThemeGroup> getGroups() {
        return groups;
    }

}
