/*
 * Lets the user pick songs to add to a MusicSet that arrives as an intent extra. The adapter's
 * list is loaded by AddMusicLoadTask, either for all songs or for most played depending on the
 * spinner, and the search text narrows it through adapter.setQuery. selectedMusics keeps the
 * choices across reloads and searches, and onSaveInstanceState carries it through ArgsStore to the
 * recreated activity. updateSelectAllState keeps the select-all box and the toolbar count in step
 * with that selection, and a song listed in excludedMusics counts as covered by select-all without
 * being selected.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.adv.dialog.AdDialogHelper;
import com.prisario.music.activity.base.BaseActivity;
import app.ui.EmptyStateView;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import skin.SkinAttributes;
import app.theme.ThemeManager;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.FastScrollController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import util.ViewUtil;

import free.mediaplayer.mp3.audio.music.R;
import app.util.ArgsStore;
import util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityAddMusic extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    Toolbar toolbar;
    CustomSpinner searchSpinner;
    private AppCompatCheckBox selectAllCheckBox;
    private EditText searchEditText;
    private ImageView searchCloseButton;
    EmptyStateView emptyViewHelper;
    MusicSet musicSet;
    MusicAddAdapter adapter;
    FastScrollController indexBarHelper;
    SkinAttributes theme;
    /**
     * Raw list of Music entries. Changing the spinner or the search does not clear it, so choices
     * made under one list stay when another is shown.
     */
    final ArrayList selectedMusics = new ArrayList<>();
    /**
     * Songs counted as covered when the select-all state is computed, and removed again whenever
     * select-all is checked.
     */
    final ArrayList excludedMusics = new ArrayList<>();

    final void updateSelectAllState() {
        // Detaching the listener stops setChecked from re-entering onCheckedChanged, which would
        // rewrite the selection.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        CheckBox checkBox = selectAllCheckBox;
        List musicList = adapter.musicList;
        // checked only when every listed music is selected or excluded
        boolean allCovered = false;
        // An empty selection or an empty list leaves the box unchecked, even when every listed
        // song is excluded.
        if (!selectedMusics.isEmpty() && !musicList.isEmpty()) {
            Iterator iterator = musicList.iterator();
            Music music;
            // The loop stops with allCovered true only when every song has been visited. The first
            // song that is neither selected nor excluded ends the loop with allCovered false.
            do {
                if (!iterator.hasNext()) {
                    allCovered = true;
                    break;
                }
                music = (Music) iterator.next();
            } while (selectedMusics.contains(music) || excludedMusics.contains(music));
        }
        checkBox.setChecked(allCovered);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        int count = selectedMusics.size();
        // Counts 0 and 1 use the singular string, and 2 or more use the plural one.
        if (count < 2) {
            toolbar.setTitle(getString(R.string.select_music, Integer.valueOf(count)));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, Integer.valueOf(count)));
        }
    }

    /**
     * Shows the dialog, then starts AddMusicThread; releaseAd and onDestroy dismiss the dialog
     * again.
     */
    public void showInterstitialAd() {
        AdDialogHelper.show((Context) this);
        new AddMusicThread(this).start();
    }

    @Override
    protected void onDestroy() {
        AdDialogHelper.dismiss();
        // Null when initView did not get as far as creating the index bar.
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        super.onDestroy();
    }

    final void releaseAd() {
        AdDialogHelper.dismiss();
    }

    /**
     * The MusicSet goes in as a parcelable under KEY_MUSIC_SET, which initData reads back.
     */
    public static void start2(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityAddMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        theme = ThemeManager.getInstance().getCurrentTheme();
        ViewUtil.fitStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(new AddMusicBackListener(this));
        toolbar.inflateMenu(R.menu.menu_activity_add_music);
        toolbar.setOnMenuItemClickListener(new AddMusicMenuListener(this));
        searchEditText = view.findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchCloseButton = view.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(this);
        searchSpinner = view.findViewById(R.id.main_info_spinner);
        searchSpinner.setEntriesResourceId(R.array.search_set_array);
        searchSpinner.setOnItemClickListener(this);
        // The listener is attached here, and updateSelectAllState detaches and reattaches it
        // around every programmatic check.
        selectAllCheckBox = (AppCompatCheckBox) findViewById(R.id.main_info_checkbox);
        selectAllCheckBox.setOnCheckedChangeListener(this);

        // Runs only on recreation, reading the list that onSaveInstanceState stored under the same
        // key; with no stored value the selection stays empty.
        if (savedInstanceState != null) {
            Object value = ArgsStore.get("KEY_SELECT_MUSIC", true);
            if (value != null) {
                selectedMusics.clear();
                selectedMusics.addAll(((ArrayList) value));
            }
        }

        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicAddAdapter(this, getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        indexBarHelper =
                new FastScrollController(recyclerView, (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index));
        // The load runs through CommonUtils.execute, so the state update right after works on
        // whatever list the adapter holds at that moment.
        onMusicListChanged();
        updateSelectAllState();
    }


    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);
        ThemeManager.getInstance().applyTheme(rootView, new AddMusicThemeCallback(this, theme));
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // musicSet stays null when there is no intent or no extra, and the method then returns
        // true.
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        return musicSet == null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.main_info_checkbox) {
            if (isChecked) {
                // Removing first keeps addAll from adding duplicates. Example: selected {A}, list
                // {A,B,C}, excluded {C} gives {}, then {A,B,C}, then {A,B}.
                selectedMusics.removeAll(adapter.musicList);
                selectedMusics.addAll(adapter.musicList);
                selectedMusics.removeAll(excludedMusics);
            } else {
                // Only songs in the adapter's current list are unselected; songs selected outside
                // that list stay selected.
                selectedMusics.removeAll(adapter.musicList);
            }
            adapter.notifyDataSetChanged();
            updateSelectAllState();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lower-casing the query lets the adapter match regardless of case; an empty editable
        // gives an empty query and hides the close button.
        String query = ViewUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        searchCloseButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
        adapter.setQuery(query);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_close_btn) {
            // Clearing the text goes through afterTextChanged, which resets the filter and hides
            // this button.
            searchEditText.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        if (menuItem != null) {
            // The sort item is shown only for spinner position 0; any change of selection reloads
            // the list.
            menuItem.setVisible(position == 0);
        }
        onMusicListChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is kept in ArgsStore rather than the Bundle; initView reads it back under
        // the same key.
        ArgsStore.put("KEY_SELECT_MUSIC", selectedMusics);
    }

    @Override
    public void onMusicListChanged() {
        // Position 0 loads MusicSet.ALL, and any other position loads MusicSet.MOST_PLAYED.
        int setId = searchSpinner.getSelection() == 0 ? MusicSet.ALL : MusicSet.MOST_PLAYED;
        CommonUtils.execute(new AddMusicLoadTask(this, setId));
    }
}
