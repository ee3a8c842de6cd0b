/*
 * Lets the user pick one of fourteen page-effect options from a vertical list and saves the choice
 * only on OK. selectedIndex starts from the stored preference and changes on item taps. Each tap
 * rebinds every row so the highlight moves. On OK the index is written back to MusicPreferences
 * and a PageEffectEvent is posted. The dialog height is a fraction of the screen height and is
 * recomputed when the configuration changes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.mediaplayer.mp3.audio.music.R;

import colors.ColorUtils;
import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import app.event.PageEffectEvent;

import java.util.ArrayList;
import java.util.List;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import util.DeviceUtil;
import util.ColorStateUtil;
import util.DrawableUtils;
import util.ViewUtil;

import app.base.BaseDialog2;

public class PageEffectDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * A position in createEffectItems' order. Holders read it in bind and write it in onClick, and
     * OK persists it.
     */
    private int selectedIndex;
    /**
     * Captured in onCreateView before the adapter is set; holders read it both when created and
     * when bound.
     */
    private SkinAttributes theme;
    private PageEffectAdapter adapter;

    /**
     * Its raw list holds PageEffectItem objects from createEffectItems.
     */
    private class PageEffectAdapter extends RecyclerView.Adapter {
        List items;
        LayoutInflater inflater;

        PageEffectAdapter(LayoutInflater layoutInflater, List effects) {
            items = effects;
            inflater = layoutInflater;
        }

        public void bindItem(PageEffectHolder holder, int position) {
            holder.bind((PageEffectItem) items.get(position), position);
        }

        @Override
        public PageEffectHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PageEffectHolder(inflater.inflate(R.layout.dialog_page_effect_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PageEffectHolder) holder, position);
        }
    }

    /**
     * Remembers the position it was last bound to, so a tap selects the row it is currently
     * showing.
     */
    private class PageEffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        PageEffectItem item;
        int position;
        ImageView iconView;
        TextView titleView;

        PageEffectHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.item_image);
            titleView = view.findViewById(R.id.item_text);
            view.setOnClickListener(this);
            // Pressed background is the theme colour at 10% alpha.
            ViewUtil.setBackground(view, DrawableUtils.createSelector(0, ColorUtils.withAlpha(theme.getThemeColor(), 0.1f)));
        }

        void bind(PageEffectItem pageEffectItem, int position) {
            item = pageEffectItem;
            this.position = position;
            titleView.setText(pageEffectItem.textResId);
            // A zero image id leaves whatever icon a recycled holder showed before. Every item
            // built in createEffectItems has a drawable.
            if (pageEffectItem.imageResId != 0) {
                iconView.setImageResource(pageEffectItem.imageResId);
            }
            // The selected row takes the theme colour and returns early; other rows get fixed
            // colours chosen by isLightTheme.
            if (position == selectedIndex) {
                titleView.setTextColor(theme.getThemeColor());
                iconView.setColorFilter(theme.getThemeColor());
                return;
            }
            titleView.setTextColor(theme.isLightTheme() ? -570425344 : -1);
            iconView.setColorFilter(theme.isLightTheme() ? 1711276032 : -2130706433);
        }

        @Override
        public void onClick(View view) {
            // Rebinding all rows clears the old highlight and applies the new one. Nothing is
            // saved until OK.
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    }

    private static class PageEffectItem {
        int imageResId;
        int textResId;

        public PageEffectItem(int textResId, int imageResId) {
            this.textResId = textResId;
            this.imageResId = imageResId;
        }
    }

    /**
     * The list order defines the indexes stored in preferences, with 0 as the default effect, so
     * reordering changes what a saved index means.
     */
    private List createEffectItems() {
        ArrayList items = new ArrayList(14);
        items.add(new PageEffectItem(R.string.page_effect_default, R.drawable.page_effect_default));
        items.add(new PageEffectItem(R.string.page_effect_1, R.drawable.page_effect_1));
        items.add(new PageEffectItem(R.string.page_effect_2, R.drawable.page_effect_2));
        items.add(new PageEffectItem(R.string.page_effect_3, R.drawable.page_effect_3));
        items.add(new PageEffectItem(R.string.page_effect_4, R.drawable.page_effect_4));
        items.add(new PageEffectItem(R.string.page_effect_5, R.drawable.page_effect_5));
        items.add(new PageEffectItem(R.string.page_effect_6, R.drawable.page_effect_6));
        items.add(new PageEffectItem(R.string.page_effect_7, R.drawable.page_effect_7));
        items.add(new PageEffectItem(R.string.page_effect_8, R.drawable.page_effect_8));
        items.add(new PageEffectItem(R.string.page_effect_9, R.drawable.page_effect_9));
        items.add(new PageEffectItem(R.string.page_effect_10, R.drawable.page_effect_10));
        items.add(new PageEffectItem(R.string.page_effect_11, R.drawable.page_effect_11));
        items.add(new PageEffectItem(R.string.page_effect_12, R.drawable.page_effect_12));
        items.add(new PageEffectItem(R.string.page_effect_13, R.drawable.page_effect_13));
        return items;
    }

    public static PageEffectDialog newInstance() {
        return new PageEffectDialog();
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // For a 2000 px screen this gives 1200 px in portrait and 1800 px in landscape.
        return (int) (((float) DeviceUtil.getScreenHeight(this.activity)) * (DeviceUtil.isLandscape(this.activity) ? 0.9f : 0.6f));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            // Closing the dialog any other way discards the tapped selection.
            dismiss();
            MusicPreferences.getInstance().setPageEffectIndex(selectedIndex);
            AudioController.getInstance().postEvent(new PageEffectEvent());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.height = getDialogHeight(configuration);
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        theme = ThemeManager.getInstance().getCurrentTheme();
        selectedIndex = MusicPreferences.getInstance().getPageEffectIndex();
        View root = layoutInflater.inflate(R.layout.dialog_page_effect, null);
        RecyclerView recyclerView = root.findViewById(R.id.shuffle_setting_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        // Scrolls so the stored effect's row starts at the top.
        linearLayoutManager.scrollToPositionWithOffset(MusicPreferences.getInstance().getPageEffectIndex(), 0);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter = new PageEffectAdapter(layoutInflater, createEffectItems()));
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Applies the current theme to the inflated tree.
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }
}
