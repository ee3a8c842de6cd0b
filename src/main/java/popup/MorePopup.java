package popup;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.video.activity.VideoActivitySetting;
import com.prisario.video.activity.VideoEditActivity;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;
import popupwindow.BaseListPopup;
import popupwindow.OperationItem;

/**
 * The toolbar's "more" menu of a video screen. Type 6, the safe box: select videos (to delete or
 * move out) and the security settings (answered under request code 3002).
 */
public class MorePopup extends BaseListPopup {
    private final int type;

    public MorePopup(BaseActivity activity, int type) {
        super(activity, false);
        this.type = type;
        init();
    }

    @Override
    protected List getItems() {
        List<OperationItem> items = new ArrayList<>();
        if (type == 6) {
            items.add(OperationItem.create(R.string.video_select));
            items.add(OperationItem.create(R.string.video_security_settings));
        }
        return items;
    }

    @Override
    protected void onItemClick(OperationItem item) {
        dismiss();
        if (item.getTitleRes() == R.string.video_select) {
            VideoEditActivity.start(activity, new MediaSet(-14), -1);
        } else if (item.getTitleRes() == R.string.video_security_settings) {
            VideoActivitySetting.launchForResult(activity, 3002);
        }
    }
}
