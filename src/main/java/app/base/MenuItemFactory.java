package app.base;

/**
 * Rows of a BaseMenuDialog beyond the plain MenuItems.MenuItem2.
 */
public class MenuItemFactory {

    /** A row with a divider below it or an extra text that can change while the menu is open. */
    public static class MenuItemBuilder extends MenuItems.MenuItem2 {

        protected MenuItemBuilder() {
        }

        public static MenuItemBuilder create(int title, int icon, boolean divider) {
            MenuItemBuilder item = new MenuItemBuilder();
            item.title = title;
            item.icon = icon;
            item.divider = divider;
            return item;
        }

        /** A row that shows an extra text at its end (set through setExtraText). */
        public static MenuItemBuilder createWithExtra(int title, int icon) {
            return create(title, icon, false);
        }

        /** Shown after BaseMenuDialog.refreshMenuItem; null hides it. */
        public void setExtraText(String extraText) {
            this.extraText = extraText;
        }
    }
}
