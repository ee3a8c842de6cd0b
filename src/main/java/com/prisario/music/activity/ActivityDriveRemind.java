/*
 * A warning screen that must be accepted before drive mode opens. Cancel simply goes back. Confirm
 * turns off the drive-warning preference, closes this screen and opens ActivityDriveMode. With the
 * preference off, later calls to ActivityDriveMode.start skip this screen. Both buttons are styled
 * once in initView and again through the skin tags in applySkin.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicPreferences;

import util.ViewUtil;
import util.DensityUtils;
import util.DrawableUtils;

import skin.SkinAttributes;
import skin.ThemeColors;
import app.theme.ThemeManager;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    protected boolean isPlainItem(SkinAttributes skinAttributes) {
        return false;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        TextView cancelBtn = rootView.findViewById(R.id.drive_warning_cancel);
        TextView confrimBtn = rootView.findViewById(R.id.drive_warning_confirm);
        int colorPrimary = ThemeManager.getInstance().getCurrentSkin().getThemeColor();
        int confrimBg = 0x33FFFFFF;
        // Both buttons share a 100dp corner radius and the translucent white 0x33FFFFFF. The
        // cancel button gets a 2dp outline, while confirm is filled with the current theme color.
        int cornerRadius = DensityUtils.dp2px(this, 100);

        ViewUtil.setBackground(cancelBtn, DrawableUtils.createStrokeRipple(cornerRadius, DensityUtils.dp2px(this, 2), 0x99FFFFFF, confrimBg));
        ViewUtil.setBackground(confrimBtn, DrawableUtils.createRoundRipple(colorPrimary, confrimBg, cornerRadius));

        cancelBtn.setTextColor(0x99FFFFFF);
        cancelBtn.setOnClickListener(this);
        confrimBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // The preference is cleared before drive mode is launched, so
                // ActivityDriveMode.start will not route back here. Calling finish also keeps this
                // screen from being returned to with back.
                MusicPreferences.getInstance().setDriveWarning(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("dialogConfirm".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xFFFFFFFF);
                ViewUtil.setBackground(view, DrawableUtils.createRoundRipple(skinAttributes.getThemeColor(), ThemeColors.getPressedColor(false), 1000.0F));
            }
            return true;
        } else if ("dialogCancel".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xCCFFFFFF);
                // The cancel button keeps translucent light text in every skin. Only its pressed
                // color follows the skin's isDark flag.
                ViewUtil.setBackground(view, DrawableUtils.createRoundRipple(0x0DFFFFFF, ThemeColors.getPressedColor(skinAttributes.isDark()), 1000.0F));
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
