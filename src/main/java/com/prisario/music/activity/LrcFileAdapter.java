package com.prisario.music.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import folder.FileEntry;
import folder.FolderEntry;
import free.mediaplayer.mp3.audio.music.R;
import image.DefaultImages;
import lyric.LyricLoader;

/**
 * The rows of ActivityLrcBrowse. A folder tap remembers the scroll place for its depth and opens
 * it; a file tap makes it the song's lyric and closes the screen.
 */
class LrcFileAdapter extends RecyclerView.Adapter<LrcFileAdapter.Holder> {
    private final ActivityLrcBrowse activity;
    private final LayoutInflater inflater;
    private List<FileEntry> files;

    LrcFileAdapter(ActivityLrcBrowse activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    void setFiles(List<FileEntry> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.entry = files.get(position);
        holder.image.setImageResource(DefaultImages.getDefaultIcon(holder.entry.isFolder()));
        holder.title.setText(holder.entry.getName());
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        FileEntry entry;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.lrc_browser_item_image);
            title = view.findViewById(R.id.lrc_browser_item_title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (entry.isFolder()) {
                int first = activity.layoutManager.findFirstVisibleItemPosition();
                View top = activity.layoutManager.findViewByPosition(first);
                activity.scrollPositions.put(activity.folderBrowser.getCurrentFolder().getDepth(),
                        new ScrollPosition(first, top == null ? 0 : top.getTop()));
                activity.folderBrowser.open((FolderEntry) entry);
                activity.refreshDirectory();
            } else {
                LyricLoader.setLyricPath(activity.music, entry.getPath());
                activity.finish();
            }
        }
    }
}
