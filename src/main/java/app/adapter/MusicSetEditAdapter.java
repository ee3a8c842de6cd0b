/*
 * Abstract base for the screen that edits a list of music sets, in either a list layout (view type
 * 1) or a grid layout (view type 2). Selection lives in a collection shared with the activity:
 * each row click flips the row's check box, adds or removes its set, and asks the activity to
 * update its selection title. The adapter also serves as the skin handler for rows, drawing the
 * two check-box styles from the current base and accent colours. Subclasses supply the cover
 * loading and, through the inherited scroll helper, the row heights.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.BackupTextFormatter;
import app.dialog.builder.TextStyleHelper;

import res.DialogDrawables;

import java.io.File;
import java.util.Collection;
import java.util.List;

import skin.SkinAttributes;
import skin.SkinAwareItem;
import skin.ThemeColors;
import app.theme.ThemeManager;

import util.ColorStateUtil;
import util.DrawableUtils;
import util.ViewUtil;

public abstract class MusicSetEditAdapter extends SectionScrollHelper implements SkinAwareItem {
    protected final RecyclerView recyclerView3;
    /**
     * Shared with the activity, which reads it to count and act on the selection.
     */
    protected final Collection selectedItems;
    protected final List dataList;
    protected final ActivityMusicSetEdit activity;
    protected final LayoutInflater inflater;
    /**
     * Read each time a view type is asked for, so switching it affects only rows created or
     * rebound after the change.
     */
    public boolean gridMode;
    protected boolean showCheckBox;

    public MusicSetEditAdapter(ActivityMusicSetEdit activity, RecyclerView recyclerView, List dataList, Collection selectedItems) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView3 = recyclerView;
        this.dataList = dataList;
        this.selectedItems = selectedItems;
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(this.dataList);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a set when the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return this.gridMode ? 2 : 1;
    }

    protected MusicSetViewHolder createViewHolder(View view) {
        return new MusicSetViewHolder(view);
    }

    public void bindViewHolder(MusicSetViewHolder holder, int position) {
        // The skin is applied with this adapter as handler before binding, so applySkin styles
        // tagged views first.
        ThemeManager.getInstance().applySkin(holder.itemView, this);
        holder.bind((MusicSet) dataList.get(position), position);
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the list row; any other value inflates the grid cell.
        int layoutRes = viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid;
        return createViewHolder(this.inflater.inflate(layoutRes, parent, false));
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MusicSetViewHolder) holder, position);
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("selectBox2".equals(tag)) {
            if (view instanceof ImageView) {
                // Unchecked look is a fixed-tint background layered under a box in the secondary
                // form of the base colour; checked look is tinted with the accent colour.
                Drawable background = DrawableUtils.tint(DialogDrawables.getDrawable(this.activity, R.drawable.vector_multi_select_unselected_bg), 855638016);
                Drawable box = DrawableUtils.tint(DialogDrawables.getDrawable(this.activity, R.drawable.vector_multi_select_unselected), ThemeColors.getSecondaryColor(skinAttributes.getBaseColor()));
                Drawable check = DrawableUtils.tint(DialogDrawables.getDrawable(this.activity, R.drawable.vector_multi_select_selected), skinAttributes.getAccentColor());
                // The layer list draws the first drawable below the second, so the box sits on top
                // of its background.
                Drawable unchecked = new LayerDrawable(new Drawable[]{background, box});
                ((ImageView) view).setImageDrawable(ColorStateUtil.createSelector(unchecked, check, null));
            }
            return true;
        }
        if ("circleBox".equals(tag)) {
            if (view instanceof ImageView) {
                // Same layering as above, but with the single-choice circle drawables.
                Drawable background = DrawableUtils.tint(DialogDrawables.getDrawable(this.activity, R.drawable.vector_single_unchecked_bg), 855638016);
                Drawable box = DrawableUtils.tint(DialogDrawables.getDrawable(this.activity, R.drawable.vector_single_unchecked), ThemeColors.getSecondaryColor(skinAttributes.getBaseColor()));
                Drawable check = DrawableUtils.tint(DialogDrawables.getDrawable(this.activity, R.drawable.vector_single_circle_checked), skinAttributes.getAccentColor());
                Drawable unchecked = new LayerDrawable(new Drawable[]{background, box});
                ((ImageView) view).setImageDrawable(ColorStateUtil.createSelector(unchecked, check, null));
            }
            return true;
        }
        return false;
    }

    protected abstract void bindCover(ImageView imageView, MusicSet musicSet, int position);

    /**
     * Row holder; the whole row handles taps, while the check box only shows state.
     */
    public class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView checkBox;
        public ImageView coverImage;
        public TextView titleView;
        public TextView artistView;
        public TextView countView;
        public MusicSet music;

        public MusicSetViewHolder(View view) {
            super(view);
            this.checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            // Taps on the check box are not handled by it, so they reach the row's listener.
            this.checkBox.setClickable(false);
            this.coverImage = (ImageView) view.findViewById(R.id.music_item_image);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.artistView = (TextView) view.findViewById(R.id.music_item_artist);
            TextStyleHelper.applyTitleStyle(this.titleView, this.artistView);
            this.countView = (TextView) view.findViewById(R.id.music_item_count);
            this.itemView.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet, int position) {
            this.music = musicSet;
            bindCover(musicSet, position);
            if (this.countView != null) {
                // Runs on every bind; only the folder branch below sets the count view visible, so
                // a reused row does not keep a folder's count.
                ViewUtil.setGone(this.countView, true);
            }
            // Folder sets show the folder name as title and the full path below it
            if (this.music.getId() == -6) {
                // For a set named "/sdcard/Music/Rock", the title becomes "Rock" and the line
                // below shows the full path.
                this.titleView.setText(new File(this.music.getName()).getName());
                this.artistView.setText(this.music.getName());
                if (this.countView != null) {
                    this.countView.setText(BackupTextFormatter.formatCount(this.music.getMusicCount()));
                    this.countView.setVisibility(0);
                }
            } else {
                this.titleView.setText(this.music.getName());
                this.artistView.setText(BackupTextFormatter.getDescription(this.music));
            }
            // Folder paths are cut in the middle so both the start and the folder name stay
            // visible; other descriptions are cut at the end.
            if (musicSet.getId() == -6) {
                this.artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                this.artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The box state comes from the shared collection, so a reused holder always shows the
            // right selection.
            this.checkBox.setSelected(selectedItems.contains(this.music));
        }

        public void bindCover(MusicSet musicSet, int position) {
            MusicSetEditAdapter.this.bindCover(this.coverImage, musicSet, position);
        }

        @Override
        public void onClick(View view) {
            // The box is flipped first and its new state then decides whether the set is added or
            // removed.
            this.checkBox.setSelected(!this.checkBox.isSelected());
            if (this.checkBox.isSelected()) {
                selectedItems.add(this.music);
            } else {
                selectedItems.remove(this.music);
            }
            // Runs after the collection has been updated, so the activity sees the new selection.
            activity.updateSelectionTitle();
        }
    }
}
