/*
 * Shows the preset accent colours in a five-column grid with the current skin colour marked. A tap
 * on a preset, or a value accepted in the custom hex prompt, goes through onColorSelected, which
 * applies it through ThemeManager and closes the dialog.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AccentColorAdapter;
import app.base.BaseDialog;
import app.theme.ThemeManager;
import colors.ColorUtils;
import util.DensityUtils;

/**
 * Accent colour picker: the preset colours and a custom one (typed as #RRGGBB). A choice recolours
 * the skin at once and is kept.
 */
public class AccentColorDialog extends BaseDialog implements AccentColorAdapter.OnAccentColorListener {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(activity);
        int padding = DensityUtils.dpToPx(activity, 16f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        AccentColorAdapter adapter = new AccentColorAdapter(inflater, ThemeManager.presetColors);
        // Marks the current theme colour so the grid opens with it highlighted.
        adapter.setSelectedColor(ThemeManager.getInstance().getCurrentSkin().getThemeColor());
        adapter.setOnColorSelectedListener(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onColorSelected(int color) {
        ThemeManager.getInstance().changeThemeColor(color);
        // dismissAllowingStateLoss still closes the dialog when the host has already saved its
        // state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCustomClick() {
        EditText input = new EditText(activity);
        input.setHint("#RRGGBB");
        new AlertDialog.Builder(activity).setView(input).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A result of 0 is treated as no colour and the entry is ignored.
                    int color = ColorUtils.parseColor(input.getText().toString().trim(), 0);
                    // Forces full alpha, e.g. 0x3366CC becomes 0xFF3366CC, so a six-digit entry
                    // never comes out transparent.
                    if (color != 0) onColorSelected(color | 0xff000000);
                }).show();
    }
}
