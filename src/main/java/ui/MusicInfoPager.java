package ui;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.RecyclePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;

/**
 * Title and artist of the queue's songs in a looping pager (drive mode): the current song is
 * shown, and swiping to another page plays that song.
 */
public class MusicInfoPager extends RecyclePagerAdapter implements LoopViewPager.OnPageChangeListener {
    private final LoopViewPager pager;
    private List<Music> musics = new ArrayList<>();

    public MusicInfoPager(LoopViewPager pager) {
        this.pager = pager;
        pager.setAdapter(this);
        pager.addOnPageChangeListener(this);
    }

    /** Takes the queue again and shows the current song. */
    public void refreshList() {
        musics = AudioController.getInstance().getMusicList(true);
        notifyDataSetChanged();
        pager.setCurrentPage(Math.max(0, AudioController.getInstance().getPlayingIndex()), false);
    }

    public void setMusic(Music music) {
        int index = AudioController.getInstance().getPlayingIndex();
        if (index >= 0 && index < musics.size()) {
            pager.setCurrentPage(index, true);
        }
    }

    /** In shuffle mode the queue order may change: the pages are rebuilt. */
    public void onModeChanged() {
        refreshList();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Holder onCreateHolder(int viewType) {
        return new Holder(LayoutInflater.from(pager.getContext()).inflate(R.layout.drive_mode_music_info, pager, false));
    }

    @Override
    public void onBindHolder(Holder holder) {
        Music music = musics.get(holder.getPosition());
        ((TextView) holder.itemView.findViewById(R.id.music_info_title)).setText(music.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.music_info_artist)).setText(music.getArtist());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (fromUser && position < musics.size()) {
            AudioController.getInstance().playAt(null, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
