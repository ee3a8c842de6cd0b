package menu;

import android.view.View;

/** A page that shows the toolbar's "more" menu of its host screen. */
public interface MoreMenuHost {
    void showMoreMenu(View anchor);
}
