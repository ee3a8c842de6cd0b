/*
 * Binds the footer row of the folder list, whose scan button opens the music scan screen. It also
 * restyles the footer's tagged views when ThemeManager applies a skin.
 */
package app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ScanMusicActivity;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;
import util.DensityUtils;
import util.DrawableUtils;

public class FolderFooterHolder extends RecyclerView.ViewHolder implements SkinAwareItem, View.OnClickListener {
    public FolderFooterHolder(View itemView) {
        super(itemView);
        // The listener is registered once, at construction, so rebinding the holder does not add
        // further listeners.
        itemView.findViewById(R.id.folder_footer_scan).setOnClickListener(this);
    }

    public void applyTheme(SkinAttributes attrs) {
        // Passing this as the callback makes ThemeManager route each skin-tagged view under
        // itemView to applySkin below.
        ThemeManager.getInstance().applySkin(this.itemView, attrs, this);
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity; if the holder was inflated with another context
        // this cast throws.
        ScanMusicActivity.open((Activity) v.getContext(), true);
    }

    @Override
    public boolean applySkin(SkinAttributes attrs, Object skinName, View target) {
        if ("folderFootDes".equals(skinName)) {
            ((TextView) target).setTextColor(attrs.isLightTheme() ? 1711276032 : -2130706433);
            return true;
        } else if ("folderFootScanBg".equals(skinName)) {
            // Uses two theme-dependent colors and a 100dp value converted to pixels for the scan
            // button's background selector.
            target.setBackground(DrawableUtils.createSelector(attrs.isLightTheme() ? 218103808 : 452984831, !attrs.isLightTheme() ? 654311423 : 218103808, DensityUtils.dpToPx(target.getContext(), 100.0f)));
            return true;
        } else if ("folderFootScanIcon".equals(skinName)) {
            ImageViewCompat.setImageTintList((ImageView) target, ColorStateList.valueOf(attrs.getTextColor()));
            return true;
        } else if ("folderFootScanText".equals(skinName)) {
            ((TextView) target).setTextColor(attrs.getTextColor());
            return true;
        } else {
            return false;
        }
    }
}
