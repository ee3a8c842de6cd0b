package effect;

/**
 * One page of the sound effect screen (JYEffectActivity): its background picture, album disc,
 * title and wave colour (resource ids). The page index is the effect type.
 */
public class EffectItem {
    public final int background;
    public final int album;
    public final int title;
    public final int colorRes;

    public EffectItem(int background, int album, int title, int colorRes) {
        this.background = background;
        this.album = album;
        this.title = title;
        this.colorRes = colorRes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EffectItem)) {
            return false;
        }
        EffectItem e = (EffectItem) o;
        return background == e.background && album == e.album && title == e.title && colorRes == e.colorRes;
    }

    @Override
    public int hashCode() {
        return ((background * 31 + album) * 31 + title) * 31 + colorRes;
    }
}
