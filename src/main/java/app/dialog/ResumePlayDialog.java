/*
 * Asks whether to resume playback, with a "don't ask again" checkbox row and an optional
 * simultaneous-play switch that is handled only when its view is present. A static isShowing flag
 * is set when the content view is built and cleared in onDestroyView, and show() does nothing
 * while it is set, so repeated triggers do not stack copies. OK dismisses, writes each preference
 * only when it differs from the stored value, and then starts playback; cancel only dismisses.
 * Skinning picks fixed colors and icons by whether the night skin is active.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import app.dialog.builder.MusicPreferences;

import app.audio.AudioConfig;

import app.event.SimultaneousPlayEvent;

import skin.SkinAttributes;

import app.base.BaseDialog;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtil;
import util.ColorStateUtil;

public class ResumePlayDialog extends BaseDialog implements View.OnClickListener {

    private ImageView extraSelectView, simultaneousPlayView;
    /**
     * Static, so it is shared by every instance in the process rather than tracked per dialog.
     */
    public static boolean isShowing = false;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        extraSelectView = (ImageView) view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Set when the view is built, which is what the check in show() reads.
        isShowing = true;
        return view;
    }

    @Override
    public void onFinished(boolean successful) {
        super.onFinished(successful);
        if (successful) {
            // Only a successful finish closes the dialog; dismissAllowingStateLoss avoids the
            // exception a plain dismiss throws once state is saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected float getDimAmount() {
        // Fixed dim amount for the window behind this dialog.
        return 0.6f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_extra_layout:
                // 不再弹出提示框
                extraSelectView.setSelected(!extraSelectView.isSelected());
                break;

            case R.id.dialog_simultaneous_play_layout:
                // 同播开关
                if (simultaneousPlayView != null) {
                    simultaneousPlayView.setSelected(!simultaneousPlayView.isSelected());
                }
                break;

            case R.id.dialog_button_ok:
                dismiss();
                // Example: with the box ticked, resumePlay is false; the stored default is true,
                // so the two differ, false is saved and AudioConfig is told to stop resuming. With
                // the box unticked and the stored value true, nothing is written.
                boolean resumePlay = !extraSelectView.isSelected();
                if (resumePlay != MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                    MusicPreferences.getInstance().putBoolean("resume_play_dialog", resumePlay);
                    AudioConfig.getInstance().setResumePlay(resumePlay);
                }
                // 同播开关
                if (simultaneousPlayView != null) {
                    boolean simultaneousPlay = simultaneousPlayView.isSelected();
                    // Stored default is false, so only turning the switch on writes a value and
                    // sends an event the first time.
                    if (simultaneousPlay != MusicPreferences.getInstance().getBoolean("simultaneous_play", false)) {
                        MusicPreferences.getInstance().putBoolean("simultaneous_play", simultaneousPlay);
                        AudioController.getInstance().notifyListeners(new SimultaneousPlayEvent(simultaneousPlay));
                    }
                }
                // Playback starts on OK whatever the checkbox says; the checkbox only affects
                // later prompts.
                AudioController.getInstance().play();
                break;

            case R.id.dialog_button_cancel:
                // Cancel writes no preference and does not start playback.
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared flag so a later show() can display the dialog again.
        isShowing = false;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skips showing while another instance's view exists.
        if (!isShowing)
            super.show(fragmentManager, tag);
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("dialogResumePlayIcon".equals(tag)) {
            // The night skin gets its own icon variant.
            if (skinAttributes.isNightSkin()) {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play_w);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play);
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // Night and day skins use fixed colors for the box and its label; the tint list pairs
            // that color with the accent for the selected state.
            int main = skinAttributes.isNightSkin() ? 0x4d000000 : 0x66ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(main);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(main,
                        skinAttributes.getAccentColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            int color;
            if (skinAttributes.isNightSkin()) {
                color = 0x80000000;
            } else {
                color = 0x99ffffff;
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(color,
                        skinAttributes.getAccentColor()));
            }
            return true;
        } else if("dialogButtonCancel".equals(tag)) {
            int startColor, endColor, textColor;
            if (skinAttributes.isNightSkin()) {
                startColor = 0x1a000000;
                endColor = 0x0d000000;
                textColor = 0x8a000000;
            } else {
                startColor = 0x1affffff;
                endColor = 0x33ffffff;
                textColor = 0xffffffff;
            }
            // Rounded background with a 48dp corner radius converted to pixels for the view's
            // screen density.
            int corner = DensityUtils.dpToPx(view.getContext(), 48);
            ViewUtil.setBackground(view, DrawableUtils.createRoundedBackground(endColor, startColor, corner));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            // The resume button combines the accent color with a fixed color on the same 48dp
            // rounded shape.
            int main = 0x1affffff;
            int corner = DensityUtils.dpToPx(view.getContext(), 48);
            ViewUtil.setBackground(view, DrawableUtils.createRoundedBackground(skinAttributes.getAccentColor(),
                    main, corner));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
