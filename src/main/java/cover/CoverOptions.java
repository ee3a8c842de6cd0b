package cover;

import app.image.DefaultCovers;

import com.prisario.music.entity.MusicSet;

/**
 * The placeholder a cover load shows (see CoverLoader).
 */
public class CoverOptions {
    public final int placeholderRes;

    private CoverOptions(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    /** A song's cover with the placeholder of a cover kind. */
    public static CoverOptions forMusic(int kind) {
        return new CoverOptions(DefaultCovers.getDefaultCover(kind));
    }

    /** A folder shown with its icon resource. */
    public static CoverOptions forFolder(int iconRes) {
        return new CoverOptions(iconRes);
    }

    /** A folder shown with the icon its name (FileNames.getFolderIcon) picks. */
    public static CoverOptions forFolder(String folderKey) {
        return forFolder(DefaultCovers.getDefaultCover(DefaultCovers.forFolder(folderKey)));
    }

    public static int getDefaultFolderRes() {
        return DefaultCovers.getDefaultCover(MusicSet.FOLDER);
    }
}
