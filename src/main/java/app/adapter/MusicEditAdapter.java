/*
 * Shows the songs of a music set for multi-selection, with a text filter and, when editable, drag
 * reordering. musicList holds every song and filter rebuilds filteredMusics from it. The rows show
 * only filteredMusics, while selectedMusics keeps chosen songs even when the filter hides them.
 * Each change to the selection reports the new count through SelectionCountListener. In editable
 * mode a drag handle starts an ItemTouchHelper drag, and each move swaps both lists and saves the
 * set's order on a background task after a 1500 ms delay. Until setMusics is called, musicList is
 * null and no rows show.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.billing.UiHelper;
import app.dialog.builder.TextStyleHelper;
import app.dialog.builder.MusicPreferences;

import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.ListUtil;

import data.AsyncRunner;
import data.MusicDataManager;

import app.drag.DragAdapter;
import app.drag.DragHolder;
import com.prisario.music.view.recycle.ItemTouchCallback;

import app.event.MusicListEvent;

import free.mediaplayer.mp3.audio.music.R;

import image.ImageLoader;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import sort.SortHelper;

import util.DelayExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MusicEditAdapter extends SectionScrollHelper implements DragAdapter {
  private List musicList;
  private LayoutInflater inflater;
  private final RecyclerView recyclerView;
  private MusicSet musicSet;
  /**
   * Insertion order is kept, and a song already selected is not added twice, as decided by
   * Music.equals and hashCode.
   */
  private final Set selectedMusics;
  private final List filteredMusics;
  private String filterText;
  private androidx.recyclerview.widget.ItemTouchHelper touchHelper;
  private SelectionCountListener selectionListener;
  /**
   * The three colors are read from the skin once here, so a later skin change reaches only a newly
   * built adapter.
   */
  private final int titleColor;
  private final int normalColor;
  private final int selectedColor;
  /**
   * Read per set id; bind uses it to choose what the third text line shows.
   */
  private final String sortMode;
  private final boolean editable;


  public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater layoutInflater, MusicSet set, boolean editable) {
    this.recyclerView = recyclerView;
    this.inflater = layoutInflater;
    this.musicSet = set;
    this.editable = editable;
    selectedMusics = new LinkedHashSet();
    filteredMusics = new ArrayList();
    SkinAttributes skinAttributes = ThemeManager.getInstance().getCurrentSkin();
    titleColor = skinAttributes.getThemeColor();
    normalColor = skinAttributes.getTextColor();
    selectedColor = skinAttributes.getThemeColor();
    if (editable) {
      ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
      // Long-press drags are off, so a drag starts only from the handle through onTouch.
      itemTouchCallback.setLongPressDragEnabled(false);
      touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(itemTouchCallback);
      touchHelper.attachToRecyclerView(recyclerView);
    }
    sortMode = MusicPreferences.getInstance().getMusicSelectSortStyle(musicSet.getId());
  }

  public void clearSelection() {
    selectedMusics.clear();
    notifyDataSetChanged();
    if (selectionListener != null) {
        selectionListener.onSelectedCountChanged(selectedMusics.size());
    }
  }

  public List getFilteredMusics() {
      return filteredMusics;
  }

  public Set getSelectedMusics() {
      return selectedMusics;
  }

  public boolean isAllSelected() {
    // An empty row list returns false, so nothing counts as all selected. Songs hidden by the
    // filter are not checked.
    if (!filteredMusics.isEmpty()) {
      for (Music music : (List<Music>) filteredMusics) {
        if (!selectedMusics.contains(music)) {
            return false;
        }
      }
      return true;
    }
    return false;
  }

  public void setFilter(String text) {
    filterText = text;
    // filterText is stored first because bind highlights with it, and filter runs before the
    // notify so the rebind sees the new rows.
    filter(text);
    notifyDataSetChanged();
  }

  public void setSelectionListener(SelectionCountListener selectionListener) {
      this.selectionListener = selectionListener;
  }

  public void selectAll(boolean select) {
    // Only shown rows change. With a filter showing 3 of 10 songs, deselecting removes just those
    // 3 and keeps the other selections, while with no filter every selection is cleared. An empty
    // row list does nothing and reports no count.
    if (!filteredMusics.isEmpty()) {
      if (select) {
        selectedMusics.addAll(filteredMusics);
      } else if (TextUtils.isEmpty(filterText)) {
          selectedMusics.clear();
      } else {
          selectedMusics.removeAll(new HashSet(filteredMusics));
      }
      notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectedCountChanged(selectedMusics.size());
        }
    }
  }

  public void setMusics(List musics) {
    musicList = musics;
    // Drops selections that are not in the new list. The count callback fires only when
    // removed > 0. The current filter is then reapplied to the new list.
    int removed = ListUtil.removeIf(selectedMusics, music -> !musicList.contains((Music) music));
    filter(filterText);
    notifyDataSetChanged();
    if (removed > 0 && selectionListener != null) {
        selectionListener.onSelectedCountChanged(selectedMusics.size());
    }
  }

  @Override
  public void onItemMove(int fromPosition, int toPosition) {
    // Positions outside musicList are ignored, leaving both lists unchanged.
    if (ListUtil.isOutOfBounds(musicList, fromPosition) || ListUtil.isOutOfBounds(musicList, toPosition)) {
        return;
    }
    Collections.swap(musicList, fromPosition, toPosition);
    // Drags start only with no filter, so the shown rows are musicList in the same order.
    Collections.swap(filteredMusics, fromPosition, toPosition);
    SortHelper.onSortChanged(musicSet.getId());
    DelayExecutor.schedule("updateMusicSort" + hashCode(), () -> {

            // The copy is taken when the delayed task runs, so the background save gets the order
            // as it stands then and not the live list.
            List musics = new ArrayList(musicList);

            AsyncRunner.execute(() -> {

                    MusicDataManager.getInstance().saveSetMusicOrder(musics, musicSet.getId());
                    // Listeners hear of the new order only after the save, on the same background
                    // task.
                    AudioController.getInstance().notifyListeners(new MusicListEvent(0));
            });
    }, 1500L);
  }

  @Override
  protected int getViewTypeHeight(int viewType) {
      // Every row uses the same height from UiHelper, whatever its view type.
      return UiHelper.getListItemHeight(recyclerView.getContext());
  }

  public int getItemCount() {
      return filteredMusics.size();
  }

  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    Music music = (Music) filteredMusics.get(position);
    ((MusicViewHolder) holder).bind(music, selectedMusics.contains(music));
  }

  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new MusicViewHolder(inflater.inflate(R.layout.activity_music_edit_list_item, viewGroup, false));
  }

  /**
   * The song is not checked against the filter, so a hidden song can be added and shows as
   * selected once it is visible.
   */
  public void addSelected(Music music) {
      selectedMusics.add(music);
    notifyDataSetChanged();
    if (selectionListener != null) {
        selectionListener.onSelectedCountChanged(selectedMusics.size());
    }
  }

  private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragHolder, View.OnTouchListener {
    Music music;
    ImageView dragView;
    ImageView albumView;
    ImageView menuView;
    TextView titleView;
    TextView durationView;
    TextView artistView;
      TextView sizeView;

    MusicViewHolder(View view) {
      super(view);
        dragView = (ImageView) view.findViewById(R.id.music_item_drag);
        albumView = (ImageView) view.findViewById(R.id.music_item_album);
        menuView = (ImageView) view.findViewById(R.id.music_item_menu);
        titleView = (TextView) view.findViewById(R.id.music_item_title);
        durationView = (TextView) view.findViewById(R.id.music_item_duration);
        artistView = (TextView) view.findViewById(R.id.music_item_artist);
        sizeView = (TextView) view.findViewById(R.id.music_item_size);
      TextStyleHelper.applyTitleStyle(titleView, artistView);
      itemView.setOnClickListener(this);
      ThemeManager.getInstance().applySkin(view);
      if (editable) {
          dragView.setVisibility(View.VISIBLE);
          dragView.setOnTouchListener(this);
      } else {
          dragView.setVisibility(View.GONE);
      }
    }

    @Override
    public void onDragEnd() {
        itemView.setAlpha(1.0f);
    }

    @Override
    public void onDragStart() {
        // Dragged rows are dimmed to 0.8 alpha. onDragEnd and every bind restore 1.0, so a
        // recycled holder never keeps the dim.
        itemView.setAlpha(0.8f);
    }

    public void bind(Music music, boolean selected) {
      this.music = music;
      ImageLoader.loadMusicImage(albumView, music, 2);
        // Matches of filterText are drawn in the theme color.
        titleView.setText(MusicUtil.highlightText(music.getTitle(), filterText, titleColor));
        artistView.setText(MusicUtil.highlightText(music.getArtist(), filterText, titleColor));
      if (editable) {
          // The handle is off while a filter is set, matching the filterText check in onTouch.
          dragView.setEnabled(TextUtils.isEmpty(filterText));
      }
        // menuView's selected state is the row's check mark, which onClick toggles.
        menuView.setSelected(selected);
        itemView.setAlpha(1.0f);

      if (durationView != null) {
          // "size" shows the file size, "date" the modified date, and any other mode shows
          // formatTime of the track number.
          if ("size".equals(sortMode)) {
              durationView.setText(MusicUtil.formatSize(durationView.getContext(), music.getSize()));
              durationView.setVisibility(View.VISIBLE);
          } else if ("date".equals(sortMode)) {
              durationView.setText(MusicUtil.formatDate(music.getDateModified()));
              durationView.setVisibility(View.VISIBLE);
          } else {
              durationView.setText(MusicUtil.formatTime(music.getTrackNumber()));
              durationView.setVisibility(View.VISIBLE);
          }
      }
      updateColors(durationView);
    }

    public void updateColors(TextView textView) {
        Music music = this.music;
        // A DuplicateMusic row counts as playing when its adapter position equals the player's
        // playing index; any other song counts when it equals the current music.
        boolean playing = music instanceof DuplicateMusic ? getAdapterPosition() == AudioController.getInstance().getPlayingIndex() : music.equals(AudioController.getInstance().getCurrentMusic());
      if (playing) {
          titleView.setTextColor(titleColor);
          artistView.setTextColor(selectedColor);
        if (textView != null) {
            textView.setTextColor(selectedColor);
        }
      } else {
          titleView.setTextColor(normalColor);
          artistView.setTextColor(selectedColor);
        if (textView != null) {
            textView.setTextColor(selectedColor);
        }
      }
    }

    public void onClick(View view) {
        // Toggles the check mark and the set together with no notify, since only this row changes;
        // the new count is reported on every click.
        menuView.setSelected(!menuView.isSelected());
        if (menuView.isSelected()) {
            selectedMusics.add(music);
        } else {
            selectedMusics.remove(music);
        }
        if (selectionListener != null) {
            selectionListener.onSelectedCountChanged(selectedMusics.size());
        }
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false unless this is a down event with no filter set, so other events go on to
        // the view.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || !TextUtils.isEmpty(filterText)) {
            return false;
        }
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // While item animations run, the touch is taken but no drag starts.
        if (itemAnimator != null && itemAnimator.isRunning()) {
            return true;
        }
        // touchHelper is set here, since this listener is attached only in editable mode.
        touchHelper.startDrag(this);
        return true;
    }
  }

  public void filter(String text) {
    filteredMusics.clear();
    // A null musicList leaves the rows empty.
    if (musicList != null) {
      if (TextUtils.isEmpty(text)) {
          filteredMusics.addAll(musicList);
      } else {
        for (Music music : (List<Music>) musicList) {
          // A substring test of text against the lowercased title or artist. A null title or artist
          // does not match, and an empty or null text shows all of musicList.
          if (music.getTitle() != null && music.getTitle().toLowerCase().contains(text) || music.getArtist() != null && music.getArtist().toLowerCase().contains(text)) {
              // For example, text "love" matches the title "Lovely Day" after lowercasing, but
              // "Love" would not, since text itself is not lowercased.
              filteredMusics.add(music);
          }
        }
      }
    }
  }
}
