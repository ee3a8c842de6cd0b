package widget;

/**
 * A widget background: a plain colour (type 0, tab 0) or a picture (type 1, tab 1), its opacity and
 * whether text on it is drawn light (dark theme). Themes are the same when their ids are.
 */
public class WidgetTheme {
    private int id;
    private int type;
    private int preview;
    private int imageRes;
    private boolean dark;
    private float alpha;

    public WidgetTheme(int id, int type, int preview, int imageRes, boolean dark, float alpha) {
        this.id = id;
        this.type = type;
        this.preview = preview;
        this.imageRes = imageRes;
        this.dark = dark;
        this.alpha = alpha;
    }

    public WidgetTheme copy() {
        return new WidgetTheme(id, type, preview, imageRes, dark, alpha);
    }

    public void copyFrom(WidgetTheme theme) {
        id = theme.id;
        type = theme.type;
        preview = theme.preview;
        imageRes = theme.imageRes;
        dark = theme.dark;
        alpha = theme.alpha;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** The tab that lists this theme: 0 colours, 1 pictures. */
    public int getTabIndex() {
        return type;
    }

    /** Drawable resource of the theme's preview tile. */
    public int getPreview() {
        return preview;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isLight() {
        return !dark;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WidgetTheme && ((WidgetTheme) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
