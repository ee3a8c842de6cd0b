package language;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.CompoundButton;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.AppManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The languages the settings offer and their names. Locale.ROOT (first) stands for "follow the
 * system": it is stored as an empty language.
 */
public class LanguageUtil {
    /** Only the languages the app has strings for (values-es for Spanish). */
    private static final List<Locale> SUPPORTED = Arrays.asList(Locale.ROOT, Locale.ENGLISH, new Locale("es"));

    public static List<Locale> getSupportedLocales() {
        return SUPPORTED;
    }

    /** The name of a locale in its own language; Locale.ROOT gives "Follow system". */
    public static String getDisplayName(Locale locale) {
        if (locale.getLanguage().isEmpty()) {
            return AppManager.getInstance().getContext().getString(R.string.language_follow_system);
        }
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** Gives a check box its checked and unchecked pictures. */
    public static void setCheckDrawables(Context context, CompoundButton button, int checkedRes, int uncheckedRes) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, AppCompatResources.getDrawable(context, checkedRes));
        drawable.addState(new int[0], AppCompatResources.getDrawable(context, uncheckedRes));
        button.setButtonDrawable(drawable);
    }
}
