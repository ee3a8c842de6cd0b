/*
 * Base for sort menus: it adds an optional sort title after the base header and fixes the item
 * height at 44 dp. It also supplies SortItem, a menu item builder whose items share a
 * single-choice selector and carry a checked flag; SortItemBuilder forwards to the same factories.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import free.mediaplayer.mp3.audio.music.R;

import app.base.BaseMenuDialog;
import app.base.MenuItemFactory;

import util.DensityUtils;

public abstract class SortDialogBase extends BaseMenuDialog {
    /**
     * Subclasses may set this to false before the header is built to leave out the sort title row.
     */
    protected boolean showTitle = true;

    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout menuLayout) {
        super.addHeader(inflater, menuLayout);
        if (showTitle) {
            // Inflated with attachToRoot true, so the title is added to menuLayout after whatever
            // the base header placed there.
            inflater.inflate(R.layout.dialog_bottom_sort_title, menuLayout, true);
        }
    }

    @Override
    protected int getMenuItemHeight(Context context) {
        return DensityUtils.dp2px(context, 44.0f);
    }

    protected static class SortItem extends MenuItemFactory.MenuItemBuilder {
        public static SortItem createItem(int title) {
            return createItemWithFlag(title, false);
        }

        /**
         * Every SortItem uses the same single-choice selector drawable; the flag only decides
         * whether this item starts checked.
         */
        public static SortItem createItemWithFlag(int title, boolean flag) {
            SortItem sortItem = new SortItem();
            sortItem.title = title;
            sortItem.checked = flag;
            sortItem.selectorRes = R.drawable.b_vector_menu_single_selector;
            return sortItem;
        }
    }

    /** Second names of SortItem's factories. */
    protected static class SortItemBuilder {
        public static SortItem create(int title) {
            return SortItem.createItem(title);
        }

        public static SortItem createChecked(int title, boolean checked) {
            return SortItem.createItemWithFlag(title, checked);
        }
    }
}
