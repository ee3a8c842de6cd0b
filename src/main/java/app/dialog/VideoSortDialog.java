/*
 * Shows a sort menu for videos and stores the chosen style and reverse flag in AppSettings. After
 * each save it posts EventMessage.obtain(1, -1) on the EventBus.
 */
package app.dialog;

import free.mediaplayer.mp3.audio.music.R;

import settings.AppSettings;

import bus.EventBus;

import event.EventMessage;

import app.base.MenuItems.MenuItem2;

import java.util.ArrayList;
import java.util.List;

public class VideoSortDialog extends SortDialogBase {
    public static VideoSortDialog newInstance() {
        return new VideoSortDialog();
    }

    /**
     * A null style keeps the stored one. The reverse flag is always written before the event is
     * posted.
     */
    private static void saveVideoSort(String style, boolean reverse) {
        if (style != null) {
            AppSettings.getInstance().setVideoSortStyle(style);
        }
        AppSettings.getInstance().setVideoSortReverse(reverse);
        EventBus.getInstance().post(EventMessage.obtain(1, -1));
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        // Only the style drives the check marks, so the reverse flag is not shown in the menu.
        String style = AppSettings.getInstance().getVideoSortStyle();
        List<MenuItem2> items = new ArrayList<>();
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.video_sort_name, "video_name".equals(style))
            .setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.video_sort_size, "video_size".equals(style))
            .setIcon(R.drawable.vector_menu_sort_size));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.video_sort_duration, "video_duration".equals(style))
            .setIcon(R.drawable.vector_menu_sort_duration));
        items.add(SortDialogBase.SortItem.createItemWithFlag(R.string.video_sort_date, "video_date".equals(style))
            .setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortDialogBase.SortItem.createItem(R.string.video_sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // Each style item saves reverse as false, so picking a style clears any reversal.
        // Reverse-all negates the stored flag and keeps the style, and an unmatched id saves
        // nothing.
        dismiss();
        if (item.getTitleResId() == R.string.video_sort_size) {
            saveVideoSort("video_size", false);
            return;
        }
        if (item.getTitleResId() == R.string.video_sort_duration) {
            saveVideoSort("video_duration", false);
            return;
        }
        if (item.getTitleResId() == R.string.video_sort_name) {
            saveVideoSort("video_name", false);
            return;
        }
        if (item.getTitleResId() == R.string.video_sort_date) {
            saveVideoSort("video_date", false);
        } else if (item.getTitleResId() == R.string.video_sort_reverse_all) {
            saveVideoSort(null, !AppSettings.getInstance().isVideoSortReverse());
        }
    }
}
