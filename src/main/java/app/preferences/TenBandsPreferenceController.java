/*
 * Shows the ten-band equalizer switch only when EqualizerSupport reports support for 1, and starts
 * it checked when the equalizer's current band mode is 1.
 */
package app.preferences;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import free.mediaplayer.mp3.audio.music.R;

import app.equalizer.EqualizerManager;

import app.effect.EqualizerSupport;

public class TenBandsPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public TenBandsPreferenceController(BaseActivity activity) {
        super(activity);
        PreferenceItemView useTenBands = activity.findViewById(R.id.preference_use_ten_bands);
        if (EqualizerSupport.isSupported(1)) {
            useTenBands.setDefaultValue(EqualizerManager.getInstance().getEqualizer().getConfig().getBandMode() == 1);
            useTenBands.setOnPreferenceChangedListener(this);
        } else {
            // Without support, the row and its divider are hidden and no listener is attached, so
            // the mode cannot be changed here.
            useTenBands.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean checked) {
        if (preferenceItemView.getId() == R.id.preference_use_ten_bands) {
            // The checked value is not used: each change toggles the equalizer's band mode, so the
            // row and the mode stay matched only because the default set above starts them
            // matched.
            EqualizerManager.getInstance().getEqualizer().toggleBandMode();
        }
    }
}
