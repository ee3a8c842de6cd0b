/*
 * Offers actions for a selection of MusicSets: share is always shown, and rename only when the
 * selection is a single set with an id greater than FAVOURITE. Sharing collects the sets' songs on
 * TaskExecutor's executor, then posts to MainHandler to share either the whole list or the lone
 * song. The popup sits above its anchor, and its height comes from the current item count.
 */
package popup;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicShareHelper;

import app.audio.MusicUtil;

import java.util.ArrayList;
import java.util.List;

import popupwindow.BaseListPopup;
import popupwindow.OperationItem;

import util.ActivityLauncher;
import util.DensityUtils;
import util.ToastUtil;
import util.MainHandler;

import db.TaskExecutor;

import app.dialog.NewPlaylistDialog;

public class MusicSetSharePopup extends BaseListPopup {

    /**
     * Every action works on this selection, and getItems and getLocation read its size.
     */
    private List musicSets;

    public MusicSetSharePopup(BaseActivity activity, List musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected List getItems() {
        List items = new ArrayList();
        if (musicSets.size() == 1 && ((MusicSet) musicSets.get(0)).getId() > MusicSet.FAVOURITE) {
            items.add(OperationItem.create(R.string.rename));
        }
        items.add(OperationItem.create(R.string.share));
        return items;
    }

    @Override
    protected void onItemClick(OperationItem item) {
        dismiss();
        int id = item.getTitleRes();
        if (id == R.string.rename) {
            // Rename always targets the first set, which is the only one whenever getItems offered
            // this item.
            if (!musicSets.isEmpty()) {
                NewPlaylistDialog.createForSet((MusicSet) musicSets.get(0), 1).show(activity.getSupportFragmentManager(), null);
            }
        } else if (id == R.string.share) {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List musics = MusicUtil.collectMusics(musicSets, true);
                        // An empty result ends the task with the empty-selection toast, so the
                        // posted code below always has at least one song.
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Two or more songs go through shareMusics, and the size-1 case
                                // reads element 0 directly.
                                if (musics.size() > 1) {
                                    MusicShareHelper.shareMusics(activity, musics);
                                } else {
                                    MusicShareHelper.shareMusic(activity, (Music) musics.get(0));
                                }
                            }
                        });
                    }
                });
        }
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
        List items = getItems();
        // Rebuilds the item list to count rows. A single set above FAVOURITE gives 2 items, so at
        // 3 px per dp the height is 144 * 2 + 10 = 298 px.
        int height = DensityUtils.dp2px(activity, 48) * items.size() + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= height;
        return location;
    }
}
