/*
 * Lists lyric files for the one track passed in the launching intent and lets the user pick one
 * for it. loadData reads the spinner choice and searches on AsyncRunner, either for lyrics
 * matching the track or for every lyric file. It then hands the result to LyricAdapter on the UI
 * thread. Typing in the search field lowercases the text and refilters the loaded list, which also
 * drives the empty view and the index bar. Tapping a row passes that file's path to LyricLoader
 * for the track, and a long press opens a dialog for the file.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import data.AsyncRunner;

import app.dialog.LyricFileDialog;

import free.mediaplayer.mp3.audio.music.R;

import image.ImageLoader;
import image.DefaultImages;

import dialog.DialogHelper;

import lyric.LrcUtils;
import lyric.LyricLoader;

import app.audio.MusicUtil;

import loading.LoadingDialog;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.theme.DividerStyles;

import util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.ui.EmptyStateView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLyricList
        extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private FastScrollController indexBarHelper;
    private EditText searchEdit;
    private ImageView searchCloseButton;
    private Music music;
    private LyricAdapter adapter;
    private CustomSpinner spinner;
    private EmptyStateView emptyView;
    private MusicRecyclerView recyclerView;

    /**
     * Tracks that MusicUtil reports as unsupported only get a toast. Any other track travels as
     * the "KEY_MUSIC" extra, which initData reads back.
     */
    public static void openLyricList(Context context, Music music) {
        if (MusicUtil.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
        } else {
            Intent intent = new Intent(context, ActivityLyricList.class);
            intent.putExtra("KEY_MUSIC", music);
            ActivityLauncher.start(context, intent);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object viewTag, View view) {
        if ("editTextBackground".equals(viewTag)) {
            ViewUtil.setBackground(view,
                    DrawableUtils.createRoundRect(DensityUtils.dp2px(view.getContext(), 8.0f),
                            skinAttributes.isLightTheme() ? 0x14000000 : 0x14ffffff));
            return true;
        } else if ("editText".equals(viewTag)) {
            EditTextStyle.setColors((EditText) view, skinAttributes.getTextColor(), skinAttributes.getAccentColor());
            return true;
        }
        return super.applySkin(skinAttributes, viewTag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        ThemeManager.getInstance().applyStyle(recyclerView, DividerStyles.DEFAULT, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void hideWaiting() {
        DialogHelper.dismiss();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String input = StringUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        searchCloseButton.setVisibility(TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE);
        adapter.filter(input);
    }

    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(parent.findViewById(R.id.status_bar_space));
        Toolbar toolbar = parent.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every item of this menu opens the lyric browser for the same track; the clicked item is
        // not checked.
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLrcBrowser.start(ActivityLyricList.this, music);
                return true;
            }
        });
        // Only the first menu item is tinted, with the text colour of the skin current at this
        // point.
        MenuItem menuItem = toolbar.getMenu().getItem(0);
        if (menuItem != null) {
            MenuItemCompat.setIconTintList(menuItem,
                    ColorStateList.valueOf(ThemeManager.getInstance().getCurrentSkin().getTextColor()));
        }
        recyclerView = parent.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new LyricAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyStateView(recyclerView, parent.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.no_lrc_1));
        searchEdit = parent.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        searchCloseButton =
                parent.findViewById(com.google.android.material.R.id.search_close_btn);
        searchCloseButton.setOnClickListener(this);
        spinner = parent.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(R.array.search_lyric_array);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = parent.findViewById(R.id.recyclerview_index);
        indexBarHelper = new FastScrollController(recyclerView, indexBar);
        // Runs last because it reads the spinner, and its result goes through the adapter, empty
        // view and index helper created above.
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // When the track is missing, the method returns true without calling the base
        // implementation; otherwise the base class decides.
        if (getIntent() != null) {
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        if (music == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    private void showWaiting() {
        LoadingDialog.show(this, getString(R.string.common_waiting));
    }

    @Override
    public void loadData() {
        // The selection is read here on the UI thread and captured for the background task: 0
        // searches for the track's own lyrics, and any other index lists all lyric files.
        final int selection = spinner.getSelection();
        showWaiting();
        final Context appContext = getApplicationContext();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final List<LyricFile> res =
                        selection == 0 ? LrcUtils.findLyrics(music) : LrcUtils.findAllLyrics(appContext);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the activity was destroyed meanwhile, so the
                        // adapter and dialog are not touched after onDestroy.
                        if (!isDestroyed()) {
                            hideWaiting();
                            adapter.setData(res);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.google.android.material.R.id.search_close_btn) {
            // Clearing the text fires afterTextChanged, which hides this button and shows the full
            // list again.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that a still-running load may have left open.
        indexBarHelper.release();
        hideWaiting();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner pick starts a new load; the search text typed so far is kept and reapplied
        // by setData.
        loadData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }
    }

    /**
     * The track's lyric path is switched only when it pointed at the old file; a null path stays
     * null. The list reloads either way so that rows show the new path.
     */
    public void updateMusicLyric(String oldLrcPath, String lrcPath) {
        if (music.getLyricPath() != null && music.getLyricPath().equals(oldLrcPath)) {
            music.setLyricPath(lrcPath);
        }
        loadData();

    }

    /**
     * lyrics is the full list from the last setData (null before the first load) and filtered is
     * the subset shown. keyword survives reloads, so a new result keeps the current search.
     */
    private class LyricAdapter
            extends RecyclerView.Adapter {
        private String keyword;
        private LayoutInflater inflater;
        private final List<LyricFile> filtered;
        private SkinAttributes theme;
        private List<LyricFile> lyrics;

        public LyricAdapter(LayoutInflater inflater) {
            this.keyword = "";
            this.inflater = inflater;
            this.filtered = new ArrayList<>();
            // The skin is captured once, so highlights use the accent colour current when the
            // adapter was built.
            theme = ThemeManager.getInstance().getCurrentSkin();
        }

        public void bindItem(LyricViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            LyricFile lrc = filtered.get(position);
            // Each row gets the default icon, the name with the keyword highlighted, and the
            // parent folder path. The file is kept on the holder for the click handlers.
            ImageLoader.setImage(holder.albumView, DefaultImages.getDefaultIcon(false));
            holder.titleView.setText(MusicUtil.highlightText(lrc.getName(), keyword, theme.getAccentColor()));
            holder.artistView.setText(lrc.getParentPath());
            holder.lyricFile = lrc;
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView =
                    inflater.inflate(R.layout.activity_lyric_list_item, viewGroup, false);
            return new LyricViewHolder(itemView);
        }

        public void setData(List<LyricFile> lyrics) {
            this.lyrics = lyrics;
            // Reapplies the stored keyword so a fresh load honours a search already typed.
            filter(keyword);
        }

        public void filter(String keyword) {
            // Case-insensitive substring match: names are lowercased here, and the keyword must
            // already be lowercase. For example, "love" keeps "Love Song.lrc" but not "Lov.lrc",
            // and a file with a null name is always dropped. The empty view and the index bar then
            // follow the filtered list.
            this.keyword = keyword;
            filtered.clear();
            if (lyrics != null) {
                for (LyricFile lf : lyrics) {
                    if (lf.getName() != null && lf.getName().toLowerCase().contains(keyword)) {
                        filtered.add(lf);
                    }
                }
            }
            notifyDataSetChanged();
            if (getItemCount() == 0) {
                emptyView.show();
            } else {
                emptyView.hide();
            }
            ActivityLyricList.this.indexBarHelper.setItems(filtered);
        }

        @Override
        public int getItemCount() {
            return filtered != null ? filtered.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever filtering reorders rows.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((LyricViewHolder) viewHolder, position);
        }
    }

    private class LyricViewHolder
            extends RecyclerView.ViewHolder implements android.view.View.OnClickListener,
            android.view.View.OnLongClickListener {
        LyricFile lyricFile;
        ImageView albumView;
        TextView titleView;
        TextView artistView;

        public LyricViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Calls AndroidUtil.end on this activity, then gives the tapped file's path to
            // LyricLoader for the current track.
            AndroidUtil.end(ActivityLyricList.this);
            LyricLoader.setLyric(music, lyricFile.getPath());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the row's click handler does not also
            // fire.
            LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            return true;
        }
    }
}
