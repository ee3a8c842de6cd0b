package app.base;

/**
 * The rows of a BaseMenuDialog.
 */
public class MenuItems {

    /**
     * One row: a title (its string resource, which is also the row's id) and an icon. A row may be
     * followed by a divider, show a checked state through a selector drawable, and show an extra
     * text at its end.
     */
    public static class MenuItem2 {
        protected int title;
        protected int icon;
        protected boolean divider;
        protected boolean checked;
        /** Drawable shown at the row's end, selected when checked; 0 for none. */
        protected int selectorRes;
        protected String extraText;

        protected MenuItem2() {
        }

        public static MenuItem2 create(int title, int icon) {
            MenuItem2 item = new MenuItem2();
            item.title = title;
            item.icon = icon;
            return item;
        }

        /** The title's string resource; rows are told apart by it. */
        public int getId() {
            return title;
        }

        public int getTitleResId() { return title; }

        public int getTitleRes() { return title; }

        public int getIcon() {
            return icon;
        }

        /** Sets the row's icon; the sort menus add it after creating the row. */
        public MenuItem2 setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public boolean hasDivider() {
            return divider;
        }

        public boolean isChecked() {
            return checked;
        }

        public int getSelectorRes() {
            return selectorRes;
        }

        public String getExtraText() {
            return extraText;
        }
    }
}
