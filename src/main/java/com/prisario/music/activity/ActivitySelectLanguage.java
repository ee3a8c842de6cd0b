/*
 * Shows the supported locales in a single-choice list and, when the start button is pressed,
 * stores the chosen language and country in MusicPreferences and finishes. initView loads the
 * locales, picks the first selection from the stored preferences, and hands the list to
 * LanguageAdapter. Each LanguageViewHolder reads and changes the selection through the activity's
 * LanguageSelectListener, so selectedLocale in the activity is the one piece of shared state. A
 * click updates it and rebinds the old and new rows so their check boxes follow.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.ListUtil;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import free.mediaplayer.mp3.audio.music.R;

import language.LanguageUtil;
import app.dialog.builder.MusicPreferences;

import app.theme.ThemeManager;

import util.DensityUtils;
import util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySelectLanguage extends BaseActivity {

    private TranslucentBarLinearLayout rootView;
    private LanguageAdapter adapter;
    /**
     * Raw list of Locale objects from LanguageUtil. The adapter copies these same object
     * references, so identity checks in the holder match entries here.
     */
    private List languages;
    /**
     * Currently checked locale. After initView it is always one of the objects in languages, which
     * lets indexOf and the holder's == comparison find it.
     */
    private Locale selectedLocale;

    /**
     * The caller gets RESULT_OK in onActivityResult only when the stored locale was actually
     * changed.
     */
    public static void startForResult(BaseActivity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ActivitySelectLanguage.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_language;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView.findViewById(R.id.language_root_view);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.select_language);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        RecyclerView reCyclerView = rootView.findViewById(R.id.recycler_language);
        reCyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener is set before any holder exists, because onCreateViewHolder copies it into
        // each new holder.
        adapter = new LanguageAdapter(this);
        adapter.setListener(selectionListener);
        reCyclerView.setAdapter(adapter);
        languages = LanguageUtil.getSupportedLocales();
        MusicPreferences preferences = MusicPreferences.getInstance();
        String language = preferences.getLocalLanguage();
        String country = preferences.getLocalCountry();
        View startButton = rootView.findViewById(R.id.btn_start);
        startButton.setBackground(DrawableUtils.createSelector(ThemeManager.getInstance().getCurrentTheme().getThemeColor(),
                1627389951, DensityUtils.dpToPx(this, 10.0F)));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when the selection differs from the stored values in language or
                // country. Pressing start on the current choice finishes without RESULT_OK and
                // leaves the preferences untouched.
                if (selectedLocale != null && (!selectedLocale.getLanguage().equals(language) || !selectedLocale
                        .getCountry().equals(country))) {
                    preferences.setLocalLanguage(selectedLocale.getLanguage());
                    preferences.setLocalCountry(selectedLocale.getCountry());
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        // With stored language "pt" and country "BR", the first locale with both "pt" and "BR"
        // wins. With no stored country, the first locale whose language is "pt" wins, whatever its
        // country.
        if (!TextUtils.isEmpty(language)) {
            for (Object item : languages) {
                Locale locale = (Locale) item;
                if (language.equals(locale.getLanguage())) {
                    if (TextUtils.isEmpty(country)) {
                        selectedLocale = locale;
                        break;
                    } else if (country.equals(locale.getCountry())) {
                        selectedLocale = locale;
                        break;
                    }
                }
            }
        } else {
            selectedLocale = (Locale) languages.get(0);
        }
        // Falls back to the first supported locale when the stored pair matches no entry.
        if (selectedLocale == null) {
            selectedLocale = (Locale) languages.get(0);
        }
        adapter.setLanguages(languages);
        // Position 0 is already visible at the top, so scrolling is only needed for later rows.
        int pos = languages.indexOf(selectedLocale);
        if (pos > 0) {
            reCyclerView.scrollToPosition(pos);
        }
    }

    /**
     * Shared by the activity and every holder. Both rows are refreshed so the previously checked
     * row unchecks and the new one checks. A locale missing from the list gives -1, and that row
     * is skipped.
     */
    private final LanguageSelectListener selectionListener = new LanguageSelectListener() {
        @Override
        public void onLanguageSelected(View view, Locale locale) {
            int oldPos = languages.indexOf(selectedLocale);
            selectedLocale = locale;
            if (oldPos != -1) {
                adapter.notifyItemChanged(oldPos);
            }
            int pos = languages.indexOf(selectedLocale);
            if (pos != -1) {
                adapter.notifyItemChanged(pos);
            }
        }

        @Override
        public Locale getSelected() {
            return selectedLocale;
        }
    };

    public static class LanguageAdapter extends RecyclerView.Adapter {

        private final Context context;
        private final List locales = new ArrayList();
        private LanguageSelectListener listener;

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the given references into the adapter's own list, so later changes to the
         * caller's list show only after this is called again. A null or empty list leaves the
         * adapter empty.
         */
        public void setLanguages(List locales) {
            this.locales.clear();
            if (ListUtil.size(locales) > 0) {
                this.locales.addAll(locales);
            }
            notifyDataSetChanged();
        }

        public void setListener(LanguageSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_first_launch_language, parent, false);
            LanguageViewHolder holder = new LanguageViewHolder(view);
            holder.setListener(listener);
            return holder;
        }

        /**
         * Out-of-range positions are ignored, and each bind reapplies the current theme to the row
         * view.
         */
        public void bindLanguage(LanguageViewHolder holder, int position) {
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            holder.bind((Locale) locales.get(position));
            ThemeManager.getInstance().applyTheme(holder.itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLanguage((LanguageViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(locales);
        }
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView titleView;
        private final AppCompatCheckBox checkBox;
        private Locale locale;
        private LanguageSelectListener listener;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.google.android.material.R.id.title);
            // Clicks on the title report this row's locale to the listener.
            titleView.setOnClickListener(this);
            checkBox = itemView.findViewById(R.id.item_check);
            LanguageUtil.setCheckDrawables(itemView.getContext(), checkBox, R.drawable.vector_single_circle_checked, R.drawable.vector_single_circle_unchecked);
            titleView.setBackground(DrawableUtils.createSelector(268435455, 1627389951,
                    DensityUtils.dpToPx(itemView.getContext(), 10.0F)));
        }

        public void bind(Locale locale) {
            this.locale = locale;
            titleView.setText(LanguageUtil.getDisplayName(locale));
            refreshChecked();
        }

        public void setListener(LanguageSelectListener listener) {
            this.listener = listener;
        }

        public void refreshChecked() {
            // Compares by reference. This works because the listener's selection is taken from the
            // same Locale objects the adapter binds. A holder without a listener always shows
            // unchecked.
            checkBox.setChecked(listener != null && locale == listener.getSelected());
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onLanguageSelected(v, locale);
            }
        }
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(View view, Locale locale);

        Locale getSelected();
    }
}
