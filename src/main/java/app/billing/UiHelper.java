/*
 * Static UI helpers for the music screens: lyric file names, ad click counting, theme-dependent
 * colour and padding, and class lookups for the main and player activities. It also places the two
 * control fragments and opens menus, sort dialogs and the hidden-folders tip. Most dialog openers
 * check ClickGuard first; the timer and set-sort openers do not. The theme manager's current skin
 * supplies the blended colour, the bottom padding and the tip's link colour.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import ads.AdManager;
import alert.AlertBuilder;
import alert.AlertHelper;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.dialog.MusicMenuDialog;
import app.dialog.SetMenuDialog;
import app.dialog.SetSortDialog;
import app.dialog.SortMenuDialog;

import app.music.ui.BottomControlFragment;
import app.music.ui.MainControlFragment2;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.BackupTextFormatter;

import java.util.List;

import skin.SkinAttributes;
import skin.ThemeColors;
import app.theme.ThemeManager;

import span.ClickSpan;

import style.DialogButtonStyle;
import style.DialogHeaderStyle;

import util.ActivityLauncher;
import util.ClickGuard;

public abstract class UiHelper {
    public static boolean enabled = true;

    /**
     * The suffix goes after the extension with a space: stem "song" and suffix "v2" give "song.lrc
     * v2", and a null or empty suffix gives "song.lrc".
     */
    public static String lrcFileName(String stem, String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(stem);
        sb.append(".lrc");
        if (!TextUtils.isEmpty(suffix)) {
            sb.append(" ");
            sb.append(suffix);
        }
        return sb.toString();
    }

    /** The user opened a library entry; with countForAd it counts toward an interstitial ad. */
    public static void recordClick(Context context, boolean countForAd) {
        if (countForAd) {
            AdManager.getInstance().recordClick(context);
        }
    }

    public static int getListItemHeight(Context context) {
        return ActivityLauncher.getDimension(context, R.dimen.item_recycler_height);
    }

    public static int getLauncherIcon() {
        return R.mipmap.ic_launcher;
    }

    /**
     * Light skins get 0, a fully transparent colour. On dark skins, blend 0 leaves only the
     * alpha-38 layer, blend 1 leaves only the alpha-51 layer, and blend 0.5 composites alphas 25
     * over 19.
     */
    public static int getBlendedColor(float blend) {
        if (ThemeManager.getInstance().getCurrentSkin().isLight()) {
            return 0;
        }
        // Two black layers whose alphas shift with the blend factor
        int light = ColorUtils.setAlphaComponent(-16777216, (int) ((1.0f - blend) * 38.0f));
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(-16777216, (int) (blend * 51.0f)), light);
    }

    public static String getFeedbackEmail() {
        return "support@app.example";
    }

    public static Class getMainActivityClass() {
        return MainActivity.class;
    }

    public static Class getMusicPlayClass() {
        return MusicPlayActivity.class;
    }

    /**
     * The three edit screens get no bottom padding; every other activity uses the current skin's
     * value.
     */
    public static int getBottomPadding(Activity activity, SkinAttributes skin) {
        if (activity instanceof ActivityEdit || activity instanceof ActivityMusicSetEdit || activity instanceof ActivityPlaylistEdit) {
            return 0;
        }
        return skin.getBottomPadding();
    }

    public static int getLayoutMode(boolean isTablet) {
        return ThemeColors.getExtraTextColor(isTablet);
    }

    public static void showMusicFragments(BaseActivity activity, int bottomId, int controlId) {
        // Both fragment replacements share one transaction, so they commit together, and each is
        // tagged with its class's simple name.
        activity.getSupportFragmentManager().beginTransaction()
            .replace(bottomId, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
            .replace(controlId, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
            .commit();
    }

    public static void showMusicSetDialog(BaseActivity activity, MusicSet set, Music music) {
        if (ClickGuard.isClickAllowed()) {
            // The menu is opened for this music within the given set.
            MusicMenuDialog.newInstance(music, set).show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void showSetEditDialog(BaseActivity activity, MusicSet set) {
        if (ClickGuard.isClickAllowed()) {
            SetMenuDialog.newInstance(set).show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void setDefaultCover(ImageView view) {
        view.setImageResource(R.drawable.music_default_blur);
    }

    public static void showHiddenFoldersTip(Activity activity) {
        String folderName = activity.getString(R.string.hidden_folders);
        String message = activity.getString(R.string.hidden_files_tips, folderName);
        SkinAttributes skin = ThemeManager.getInstance().getCurrentSkin();
        SpannableString spannable = new SpannableString(message);
        ClickSpan span = new ClickSpan(skin.getAccentColor());
        // The alert is dismissed before the hidden-folders screen opens, so the tip is not left
        // behind it.
        span.setOnClickListener(v -> {
            AlertHelper.dismiss(activity);
            ActivityHiddenFolders.launch(activity);
        });
        // The formatted tip must contain the folder name, because the clickable span covers its
        // last occurrence, from start to start plus the name's length.
        int start = message.lastIndexOf(folderName);
        spannable.setSpan(span, start, start + folderName.length(), 33);
        AlertHelper.show(new AlertBuilder(activity)
            .setHeaderStyle(new DialogHeaderStyle())
            .setButtonStyle(new DialogButtonStyle())
            .setType(1)
            .setMessage(spannable));
    }

    /**
     * The list and anchor are not used; the menu is built against the all-music set from
     * BackupTextFormatter.
     */
    public static void showMusicMenu(BaseActivity activity, List list, Music music, View anchor) {
        if (ClickGuard.isClickAllowed()) {
            MusicMenuDialog.newInstance(music, BackupTextFormatter.getAllMusicSet(activity)).show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void showTimerDialog(BaseActivity activity, View anchor) {
        // Opens without a ClickGuard check.
        SortMenuDialog.newInstance(-6).show(activity.getSupportFragmentManager(), null);
    }

    public static void showSetSortDialog(BaseActivity activity, MusicSet set, View anchor) {
        SetSortDialog.newInstance(set).show(activity.getSupportFragmentManager(), null);
    }
}
