/*
 * Lists the titles of the player's queue in the video player's side panel, marks the video that is
 * playing and plays the one tapped. The queue is read once when the panel is built. A tap hands
 * that same list and the tapped position back to the player, so positions and titles line up.
 * While the view lives, the fragment is registered on the event bus, so the mark moves when the
 * playing item changes.
 */
package controllerui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

import app.sleep.PlayerManager;
import bus.Subscribe;
import bus.EventBus;
import controller.ControllerFragment;
import free.mediaplayer.mp3.audio.music.R;
import itemevent.MediaItemChangedEvent;
import mediautil.MediaItemUtil;

/** The player's queue beside the video; a tap plays that video. */
public class PlaylistFragment extends ControllerFragment {
    private ListView listView;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_playlist;
    }

    @Override
    protected void initPanel(View view) {
        listView = view.findViewById(R.id.video_playlist_list);
        final List<MediaItem> queue = PlayerManager.getInstance().getQueue();
        List<String> titles = new ArrayList<>();
        for (MediaItem item : queue) {
            titles.add(MediaItemUtil.getTitle(item));
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.video_item_playlist, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PlayerManager.getInstance().setPlaylist(queue, position, 0);
                PlayerManager.getInstance().play();
            }
        });
        // Called once by hand with no event, which the method never reads, so the current video is
        // marked before any change arrives.
        onMediaItemChanged(null);
        EventBus.getInstance().register(this);
    }

    /** Marks the playing video. */
    @Subscribe
    public void onMediaItemChanged(MediaItemChangedEvent event) {
        int index = PlayerManager.getInstance().getIndex();
        // A negative index leaves the mark where it was.
        if (index >= 0) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down, so no later event reaches listView.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }
}
