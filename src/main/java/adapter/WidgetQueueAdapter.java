/*
 * Lists play-queue titles in a widget preview, coloured by the widget style. The text colour is
 * the style's colour for the widget title view, in its dark or light form. setStyle changes the
 * colours without reloading the list.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.List;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;
import widget.WidgetStyle;

/** The play queue in a list widget's preview, in the colours of the widget's style. */
public class WidgetQueueAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Music> musics;
    private WidgetStyle style;

    public WidgetQueueAdapter(LayoutInflater inflater, WidgetStyle style) {
        this.inflater = inflater;
        this.style = style;
        // Fetched once, here. getCount, getItem and getView all read this same list.
        this.musics = AudioController.getInstance().getMusicList(true);
    }

    public void setStyle(WidgetStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root view of simple_list_item_1 is a TextView, so the cast holds for both new and
        // recycled views.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(musics.get(position).getTitle());
        // The colour is looked up by the widget's title view id, in the variant that matches the
        // dark flag of the style's theme.
        view.setTextColor(style.getColor(R.id.widget_title, style.getTheme().isDark()));
        return view;
    }
}
