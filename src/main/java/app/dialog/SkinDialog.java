/*
 * Previews picture skins in a horizontal list and keeps or reverts the choice when the dialog
 * closes. The theme current at creation is saved as originalSkin, and the adapter's themes arrive
 * through the loadThemes callback. OK sets confirmed before dismissing. onDismiss restores the
 * original skin when the dialog was not confirmed and the adapter's current theme differs.
 * onThemeChanged rebuilds the background and rebinds rows as the preview changes the theme.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BMusicActivity;

import free.mediaplayer.mp3.audio.music.R;

import theme.ThemeCatalog;

import skin.SkinAttributes;
import app.theme.ThemeManager;
import skin.TintedDrawable;

import app.base.BaseDialog;

import app.adapter.SkinAdapter;
import image.ImageCache;
import app.theme.PictureColorTheme;

public class SkinDialog extends BaseDialog implements View.OnClickListener {

    private SkinAdapter skinAdapter;
    private PictureColorTheme originalSkin;
    /**
     * Set in onClick before dismiss because onDismiss reads it; stays false for cancel, back or
     * outside taps.
     */
    private boolean confirmed = false;

    /**
     * Only status 1 replaces the adapter's themes; other statuses leave it unchanged. The callback
     * uses skinAdapter, so this must run after the adapter exists.
     */
    private void observeSkinChange() {
        ThemeManager.getInstance().loadThemes(this.activity, 1, config -> {
            if (config.getStatus() == 1) {
                this.skinAdapter.setThemes(((ThemeCatalog) config.getData()).getAllPictures());
            }
        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.dialog_skin, null);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(skinAdapter = new SkinAdapter((BMusicActivity) this.activity));
        // Requires the current theme to be a PictureColorTheme.
        originalSkin = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        this.skinAdapter.setCurrentTheme(originalSkin);
        observeSkinChange();
        return root;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        SkinAttributes skinAttributes = ThemeManager.getInstance().getCurrentTheme();
        TintedDrawable tintedDrawable = new TintedDrawable(skinAttributes.getDialogBackground());
        // Night mode and day mode lay different overlay colours over the dialog background.
        if (skinAttributes.isNightMode()) {
            tintedDrawable.setOverlayColor(184549375);
        } else {
            tintedDrawable.setOverlayColor(436207616);
        }
        return tintedDrawable;
    }

    @Override
    public void onClick(View view) {
        confirmed = view.getId() == R.id.dialog_button_ok;
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the image cache when the dialog's view is destroyed.
        ImageCache.clear();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Without confirmation the previewed skin is reverted
        if (!confirmed) {
            // Compares the adapter's selected theme with the saved original.
            PictureColorTheme currentTheme = skinAdapter.getCurrentTheme();
            if (currentTheme != null && !currentTheme.equals(originalSkin)) {
                ThemeManager.getInstance().changeSkin(originalSkin, false, true);
            }
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getPrimaryTextColor());
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        // The background is rebuilt before the base handling so it reflects the new theme. The
        // adapter check covers calls made before the view is created.
        if (getDialog() != null) getDialog().getWindow().setBackgroundDrawable(createBackgroundDrawable());
        super.onThemeChanged(skinAttributes);
        RecyclerView.Adapter adapter = this.skinAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
