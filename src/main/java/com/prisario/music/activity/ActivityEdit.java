/*
 * Batch-edit screen for a list of songs. It shows the songs of a MusicSet, the play queue or a
 * list handed in by the caller, filters them by typed text and lets the user select rows for a
 * MusicEditMenu. The queue is read directly from AudioController. Other lists go through the base
 * class, with loadData(Object) supplying the songs. onDataLoaded fills the MusicEditAdapter and
 * refreshes the title count, the empty view and the fast-scroll index bar. A song passed at start
 * is preselected and scrolled into view on the first load only. The adapter reports selection
 * changes through onSelectedCountChanged, which keeps the select-all icon and the toolbar title in
 * step.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.MusicEditAdapter;
import app.adapter.SelectionCountListener;
import app.audio.AudioController;
import app.billing.UiHelper;
import app.theme.DividerStyles;
import app.ui.EmptyStateView;
import app.ui.MusicEditMenu;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import dialog.DialogHelper;

import data.MusicDataManager;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.util.ArgsStore;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtil;
import util.ViewUtil;

public class ActivityEdit extends BaseActivity implements SelectionCountListener, TextWatcher, TextView.OnEditorActionListener {

    private MusicSet set;
    private MusicRecyclerView recyclerView;
    private MusicEditAdapter adapter;
    private FastScrollController indexBarHelper;
    private EditText searchEdit;
    private ImageView clearButton;
    private EmptyStateView emptyViewHelper;
    private Music music;
    private Toolbar toolbar;
    private ImageView selectAllView;

    /**
     * Cleared on the first data delivery, so the scroll to the preselected song happens once and
     * not on later reloads.
     */
    private boolean firstLoad = true;
    /**
     * Offset handed to scrollToPositionWithOffset when the preselected song is scrolled into view.
     */
    private int topOffset;
    /**
     * Caller-supplied list, taken from ArgsStore in initView and set to null after the first load
     * so that later reloads read from the set instead.
     */
    private List editMusicList;

    public static void start(Context context, MusicSet set, Music music, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * The list travels through ArgsStore under the key EditMusicList, not through the intent.
     * initView takes it back under the same key, so the put has to happen before the activity
     * starts.
     */
    public static void startWithList(Context context, MusicSet set, List musicList, Music music, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", music);
        intent.putExtra("topOffset", topOffset);
        ArgsStore.put("EditMusicList", musicList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        set = getIntent().getParcelableExtra("set");
        topOffset = getIntent().getIntExtra("topOffset", 0);
        // A missing set becomes MusicSet(-1), which fails the getId() > 0 test handed to the
        // adapter below.
        if (set == null) {
            set = new MusicSet(-1);
        }
        editMusicList = (List) ArgsStore.take("EditMusicList", true);
        music = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarSpace(view.findViewById(R.id.status_bar_space));

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The select-all button is inflated separately and added to the toolbar, pinned to its end
        // and centred vertically.
        View selectAllBtnLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllBtnLayout, layoutParams);
        selectAllView = selectAllBtnLayout.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(v -> {
            // With nothing in the list the tap is ignored, so the icon cannot show an all-selected
            // state over an empty list.
            if (adapter.getItemCount() == 0) {
                return;
            }
            // The view's selected state is flipped first, and the adapter then selects or clears
            // all rows to match the new state.
            v.setSelected(!v.isSelected());
            adapter.selectAll(v.isSelected());
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicEditAdapter(recyclerView, this.getLayoutInflater(), set, set.getId() > 0);
        adapter.setSelectionListener(this);
        // The passed song is marked selected before the adapter has any data, so it is already
        // selected when the rows first bind.
        if (music != null) {
            adapter.addSelected(music);
        }
        recyclerView.setAdapter(adapter);
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexBarHelper = new FastScrollController(recyclerView, indexBar);

        emptyViewHelper = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.music_empty));
        // The progress indicator stays visible until onDataLoaded hides it.
        emptyViewHelper.setProgressVisible(true);

        clearButton = findViewById(R.id.search_edit_clear);
        // Clearing the text fires afterTextChanged, which resets the filter and hides this button
        // again.
        clearButton.setOnClickListener(v -> searchEdit.setText(""));

        searchEdit = view.findViewById(R.id.search_edit_text);
        // Search input is capped at 120 characters.
        EditTextStyle.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        new MusicEditMenu(this, set, findViewById(R.id.music_edit_layout)).bindMenu();

        loadData();
        // Sets the title from the preselection before any data has arrived, for example 1 when a
        // song was passed in.
        onSelectedCountChanged(adapter.getSelectedMusics().size());
    }

    public Set getSelectedMusics() {
        return adapter.getSelectedMusics();
    }

    /**
     * Resets both the select-all icon and the adapter's selection.
     */
    public void clearSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK clears the selection; other results leave it as it
        // is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row rather than locating the changed song.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    @Override
    public void onSelectedCountChanged(int selectedCount) {
        selectAllView.setSelected(adapter.isAllSelected());
        // A count of 1 uses the singular select_music string; 0, 2 or more use select_musics.
        if (selectedCount == 1) {
            toolbar.setTitle(getString(R.string.select_music, selectedCount));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, selectedCount));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The filter is lowercased, and null or empty text becomes "", which the adapter receives
        // as the filter.
        String filter = StringUtil.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        adapter.setFilter(filter);
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(editable));
        // The visible set changes with the filter, so the select-all state, the index bar and the
        // empty view are recomputed from the filtered list.
        selectAllView.setSelected(adapter.isAllSelected());
        indexBarHelper.update(set, adapter.getFilteredMusics());
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.show();
        } else {
            emptyViewHelper.hide();
        }
    }

    @Override
    public void loadData() {
        // The queue is built synchronously from AudioController's list, each song wrapped in a
        // DuplicateMusic, and handed to onDataLoaded with a null load id.
        if (set.getId() == MusicSet.QUEUE) {
            List<Music> mediaItems = AudioController.getInstance().getMusicList(true);
            List<DuplicateMusic> list = new ArrayList<>(mediaItems.size());
            for (Music item : mediaItems) {
                list.add(new DuplicateMusic(item));
            }
            onDataLoaded(null, list);
        } else {
            super.loadData();
        }
    }

    /** Songs hidden or deleted from this screen leave its list. */
    @Override
    public void onMusicListChanged() {
        loadData();
    }

    @Override
    protected Object loadData(Object args) {
        if (editMusicList != null) {
            // The caller's list is copied into a new ArrayList before MusicDataManager loads songs
            // from it.
            ArrayList list = new ArrayList<>(editMusicList);
            return MusicDataManager.getInstance().loadMusicsFromList(list);
        }
        return MusicDataManager.getInstance().getMusicList(set);
    }

    @Override
    protected void onDataLoaded(Object loadId, Object data) {
        // Once this is null, later loads such as one from onMusicListChanged read from the set
        // instead of the caller's list.
        editMusicList = null;
        emptyViewHelper.setProgressVisible(false);
        List musics = (List) data;
        adapter.setMusics(musics);
        onSelectedCountChanged(adapter.getSelectedMusics().size());
        if (firstLoad) {
            firstLoad = false;
            if (music != null) {
                int position = musics.indexOf(music);
                // position > 0 skips both a song that is not in the list (-1) and the first row,
                // which needs no scroll.
                if (position > 0) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        manager.scrollToPositionWithOffset(position, topOffset);
                        // A second scroll is posted so that it runs after the layout that is
                        // already queued.
                        recyclerView.post(() -> manager.scrollToPosition(position));
                    }
                }
            }
        }
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.show();
        } else {
            emptyViewHelper.hide();
        }
        indexBarHelper.update(set, adapter.getFilteredMusics());
    }

    @Override
    protected void onDestroy() {
        // Guarded because the helper is only created in initView.
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        DialogHelper.dismissAll();
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false leaves the action unconsumed, so the default editor handling still runs
        // after the keyboard is hidden.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }
        return false;
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        // Retags the list with the divider style each time the theme changes.
        ThemeManager.getInstance().setSkinTag(recyclerView, DividerStyles.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected int getStatusBarColor(SkinAttributes skinAttributes) {
        return super.getStatusBarColor(skinAttributes);
    }

    @Override
    protected boolean isHighlighted(SkinAttributes skinAttributes) {
        int color = getStatusBarColor(skinAttributes);
        // A status bar color with alpha below 204 of 255 (under 80% opaque) is judged by night
        // mode; a more opaque color is judged by whether it is light.
        if (Color.alpha(color) < 204) {
            return skinAttributes.isNightMode();
        }
        return colors.ColorUtils.isLightColor(color);
    }


    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            ColorStateList tint;
            // When accent and primary are the same color, the two tint colors switch to secondary
            // and text instead of text and primary.
            if (skinAttributes.getAccentColor() == skinAttributes.getPrimaryColor()) {
                tint = ColorStateUtil.createColorStateList(skinAttributes.getSecondaryColor(), skinAttributes.getTextColor());
            } else {
                tint = ColorStateUtil.createColorStateList(skinAttributes.getTextColor(), skinAttributes.getPrimaryColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, tint);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider is recolored only for night mode on a light theme. true is returned in
            // every case, so the base class never handles this tag.
            if (skinAttributes.isNightMode() && skinAttributes.isLightTheme()) {
                view.setBackgroundColor(0x1a000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtils.createRipple(0, skinAttributes.getRippleColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // TextView and ImageView items get the same three-color list, so labels and icons
                // match in each state.
                textView.setTextColor(ColorStateUtil.createColorStateList(skinAttributes.getTextColor(), skinAttributes.getTextColor(), skinAttributes.getSecondaryColor()));
            } else if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateUtil.createColorStateList(skinAttributes.getTextColor(), skinAttributes.getTextColor(), skinAttributes.getSecondaryColor()));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // 8 dp rounded background, a dark translucent fill on light themes and a light
            // translucent fill on dark ones.
            ViewUtil.setBackground(view, DrawableUtils.roundRectSolid(DensityUtils.dpToPx(view.getContext(), 8), skinAttributes.isLightTheme() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(skinAttributes.getTextColor());
                // The hint uses the text color at alpha 128 of 255, about half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(skinAttributes.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinAttributes.getTextColor()));
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
