/*
 * Builds a new list of effect entries on each call, each pairing a background drawable, an album
 * drawable, a name string and a colour resource. The order of the adds is the order of the pages.
 */
package common;

import java.util.ArrayList;
import java.util.List;

import effect.EffectItem;
import free.mediaplayer.mp3.audio.music.R;

/** The pages of the sound effect screen, in effect type order (bars, rings, wave line). */
public final class EffectProvider {
    /**
     * Private, so the class is used only through its static method.
     */
    private EffectProvider() {
    }

    public static List<EffectItem> getEffects() {
        List<EffectItem> effects = new ArrayList<>();
        effects.add(new EffectItem(R.drawable.effect_bg_bars, R.drawable.effect_album_bars, R.string.effect_bars, R.color.effect_bars));
        effects.add(new EffectItem(R.drawable.effect_bg_rings, R.drawable.effect_album_rings, R.string.effect_rings, R.color.effect_rings));
        effects.add(new EffectItem(R.drawable.effect_bg_wave, R.drawable.effect_album_wave, R.string.effect_wave, R.color.effect_wave));
        return effects;
    }
}
