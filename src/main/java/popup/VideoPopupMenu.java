/*
 * Builds a two-row menu and hands a tap to VideoPlayOpener with the whole selection, starting from
 * its first item. The selection is stored before init runs, because init calls getItems at once;
 * passing false keeps the base constructor from calling init too early.
 */
package popup;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;
import popupwindow.BaseListPopup;
import popupwindow.OperationItem;

/** The edit screen's "more" menu for the selected videos: play them, or play them as audio. */
public class VideoPopupMenu extends BaseListPopup {
    private final List<MediaItem> selected;

    public VideoPopupMenu(BaseActivity activity, List<MediaItem> selected) {
        super(activity, false);
        this.selected = selected;
        init();
    }

    @Override
    protected List getItems() {
        List<OperationItem> items = new ArrayList<>();
        items.add(OperationItem.create(R.string.video_play_2));
        items.add(OperationItem.create(R.string.video_play_as_audio));
        return items;
    }

    @Override
    protected void onItemClick(OperationItem item) {
        dismiss();
        if (item.getTitleRes() == R.string.video_play_2) {
            // The selection must be non-empty here, since get(0) throws on an empty list.
            VideoPlayOpener.doVideoItemClicked(activity, selected, selected.get(0));
        } else {
            VideoPlayOpener.doVideoAsAudioClicked(activity, selected, selected.get(0));
        }
    }
}
