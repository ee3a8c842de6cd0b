package sound;

import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import app.equalizer.EqualizerModel;
import app.equalizer.Preset;
import equalizer.EqualizerUtils;

/** Names of the video equalizer: its five bands, and the built-in effects (the music equalizer's presets). */
public class EffectNames {

    public static String getBandName(int index) {
        return EqualizerUtils.LABELS_5[index];
    }

    /** The built-in effects, typed 2 and up in the order of EffectMenu.EFFECT_ICONS. */
    public static List<Effect> getPresets() {
        List<Effect> list = new ArrayList<>();
        for (Preset preset : EqualizerModel.getBuiltInPresets()) {
            list.add(PermissionChecker.createEffect(list.size() + 2, preset.getName(), preset.getLevels()));
        }
        return list;
    }
}
