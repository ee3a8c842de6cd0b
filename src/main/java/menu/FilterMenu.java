/*
 * A popup list anchored to the given view offers the filter choices from a string array. A tap
 * closes it and tells the activity whether to select all: true for the first entry, false for any
 * other.
 */
package menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.prisario.video.activity.VideoActivityFilterDuplicate;

import free.mediaplayer.mp3.audio.music.R;

/** The duplicate screen's selection menu: select every duplicate but one of each group, or none. */
public class FilterMenu {
    private final VideoActivityFilterDuplicate activity;

    public FilterMenu(VideoActivityFilterDuplicate activity) {
        this.activity = activity;
    }

    public void show(View anchor) {
        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setContentWidth(activity.getResources().getDimensionPixelSize(R.dimen.video_filter_menu_width));
        // The order of the string array matters, because the click handler tells the entries apart
        // only by position.
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.video_duplicate_filter)));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // Dismissing comes first, so the popup is closed before the activity changes its
                // selection.
                activity.setSelectAll(position == 0);
            }
        });
        popup.show();
    }
}
