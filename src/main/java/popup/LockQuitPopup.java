/*
 * Offers two actions, turning off the lock and quitting the app, and dispatches on the tapped
 * item's title resource after dismissing.
 */
package popup;

import com.prisario.music.activity.BaseLockActivity;
import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import app.billing.AppLifecycle;
import app.dialog.builder.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import popupwindow.BaseListPopup;
import popupwindow.OperationItem;

public class LockQuitPopup extends BaseListPopup {

    public LockQuitPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List getItems() {
        List list = new ArrayList(2);
        list.add(OperationItem.create(R.string.lock_dialog_title));
        list.add(OperationItem.create(R.string.adv_quit));
        return list;
    }

    @Override
    protected void onItemClick(OperationItem item) {
        dismiss();
        // The lock branch casts the activity, so the host must be a BaseLockActivity. Quitting
        // first asks for confirmation, and AppLifecycle().exit() runs only from that confirmation
        // callback.
        if (item.getTitleRes() == R.string.lock_dialog_title) {
            ((BaseLockActivity) activity).showTurnOffLockDialog();
        } else if (item.getTitleRes() == R.string.adv_quit) {
            PermissionHelper.confirmExit(activity, () -> new AppLifecycle().exit());
        }
    }
}
