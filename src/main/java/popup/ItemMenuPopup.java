/*
 * Lists caller-supplied OperationItems in a popup placed above an anchor, and hands the chosen
 * item to an ItemClickListener after closing itself. Its vertical position comes from the item
 * count, and its gravity puts it on the right, or on the left in right-to-left layouts.
 */
package popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import listener.ItemClickListener;

import popupwindow.BaseListPopup;
import popupwindow.OperationItem;

import util.ActivityLauncher;
import util.DensityUtils;

import com.lb.library.ListUtil;

public class ItemMenuPopup extends BaseListPopup {

    private final List items;
    private final ItemClickListener listener;

    public ItemMenuPopup(final BaseActivity activity, List items, ItemClickListener listener) {
        super(activity, false);
        this.items = items;
        this.listener = listener;
        // Called only after items and listener are stored, so anything init uses from them already
        // holds the final values.
        init();
    }

    @Override
    protected List getItems() {
        return items;
    }

    @Override
    protected void onItemClick(OperationItem operationItem) {
        dismiss();
        // Dismisses first, then forwards the item with a null view and position 0.
        listener.onItemClick(operationItem, null, 0);
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return (ActivityLauncher.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
    }

    @Override
    protected int[] getLocation(View anchor) {
        // Place the popup above the anchor, one row height per item
        int height = DensityUtils.dp2px(activity, 48) * ListUtil.getSize(items) + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        // Worked example: 3 items at 2 px per dp give 96 * 3 + 10 = 298 px, so y becomes the
        // anchor's screen top minus 298. The 10 is raw pixels, not dp.
        location[1] -= height;
        return location;
    }
}
