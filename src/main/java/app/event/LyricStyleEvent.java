/*
 * Immutable set of five change flags, fixed in the constructor and read only through getters, so
 * one event can report several lyric settings changing together.
 */
package app.event;

/**
 * A lyric display setting changed. Each flag names one setting; receivers read the changed ones
 * back from MusicPreferences.
 */
public class LyricStyleEvent {
    /**
     * Any mix of flags may be true, including none at all.
     */
    private final boolean textSizeChanged;
    private final boolean colorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean typefaceChanged;

    /**
     * All five parameters are booleans in the same order as the fields, so swapping two at a call
     * site compiles silently but reports the wrong setting.
     */
    public LyricStyleEvent(boolean textSizeChanged, boolean colorChanged, boolean autoScrollChanged,
                           boolean alignChanged, boolean typefaceChanged) {
        this.textSizeChanged = textSizeChanged;
        this.colorChanged = colorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}
