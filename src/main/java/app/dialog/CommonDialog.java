/*
 * A generic two-button dialog whose title, message, optional extra row and OK action are all
 * supplied by a DialogPresenter picked from an integer mode. The factories put the mode in the
 * argument Bundle and, when given, a DefaultMusicSetBuilder in ArgsStore under one fixed key.
 * onCreateView reads both back, builds the presenter and lets it attach, so the presenter fills
 * the views through the public setters. OK goes to the presenter, cancel dismisses, and the extra
 * row toggles a selected flag that is reported to a listener. The setters touch views created in
 * onCreateView, so they only work from attach onward.
 */
package app.dialog;

import builder.DefaultMusicSetBuilder;
import app.binding.DialogPresenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;


import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import app.base.BaseDialog2;

import app.util.ArgsStore;
import util.ColorStateUtil;

public class CommonDialog extends BaseDialog2 implements View.OnClickListener {
    private TextView titleText;
    private View extraLayout;
    private AppCompatImageView deleteSelectView;
    private TextView messageText;

    private TextView okButton;
    /**
     * Picks the presenter, and in applySkin modes 1 and 3 give the message the primary text color.
     */
    private int mode;
    private DialogPresenter presenter;
    private OnExtraSelectListener extraListener;

    private View rootView;
    /**
     * Kept so onSaveInstanceState can store the binding again for a recreated dialog.
     */
    private DefaultMusicSetBuilder dialogBinding;

    public static CommonDialog newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }
    /**
     * The binding does not go into the Bundle but into ArgsStore; a null binding stores nothing
     * under the key.
     */
    public static CommonDialog newInstance(int mode, DefaultMusicSetBuilder binding) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        if (binding != null) {
            ArgsStore.put("BaseDialogBinding_DATA", binding);
        }

        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleText = rootView.findViewById(R.id.dialog_title);
        messageText = rootView.findViewById(R.id.dialog_message);

        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelectView = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra row starts hidden; a presenter must call setExtraVisible(true) to show it.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);

        okButton = (TextView) rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("mode");
            // The key is the same one both the factory and onSaveInstanceState write.
            dialogBinding = (DefaultMusicSetBuilder) ArgsStore.get("BaseDialogBinding_DATA", true);
            presenter = DialogPresenter.create(mode, dialogBinding);
        }
        // With no arguments, or when create yields null, the dialog dismisses itself at once, but
        // the inflated view is still returned.
        if (presenter != null) {
            presenter.attach(this);
        } else {
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Mirrors the attach in onCreateView so the presenter lets go of this dialog with its
            // views.
            presenter.detach(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialogBinding != null) {
            // Puts the binding back under the shared key so onCreateView after recreation can read
            // it again.
            ArgsStore.put("BaseDialogBinding_DATA", dialogBinding);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // For views tagged "dialogMessage", only the message TextView switches color by mode: in
        // mode 1 it gets the primary text color, in mode 2 the secondary; any other TextView with
        // this tag is always secondary, and images are tinted secondary.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                int color;
                if (view.getId() == R.id.dialog_message) {
                    if (mode == 1 || mode == 3) {
                        color = skinAttributes.getTextColor();
                    } else {
                        color = skinAttributes.getSecondaryTextColor();
                    }
                } else {
                    color = skinAttributes.getSecondaryTextColor();
                }
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinAttributes.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The tint list is built from the secondary and accent colors so the box can look
                // different as onClick toggles its selected flag.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(skinAttributes.getSecondaryTextColor(),
                        skinAttributes.getAccentColor()));
            }
            return true;
        }
        // Tags not handled here fall through to the base dialog.
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public boolean isFullScreen() {
        return activity.shouldHideStatusBar();
    }

    public Activity getHostActivity() {
        return activity;
    }

    public AppCompatImageView getDeleteSelectView() {
        return deleteSelectView;
    }

    /**
     * Needs messageText from onCreateView; a call made earlier would hit a null field.
     */
    public void setMessage(CharSequence text) {
        messageText.setText(text);
    }

    /**
     * Resolves the string through the host activity, so it needs the dialog attached.
     */
    public void setOkTextRes(int resId) {
        setOkText(activity.getString(resId));
    }

    public void setMessageRes2(int resId) {
        setMessage(activity.getString(resId));
    }
    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setTitleRes(int resId) {
        setTitle(activity.getString(resId));
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }
    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExtraListener(OnExtraSelectListener listener) {
        this.extraListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            // The presenter decides what confirming means, including whether to dismiss.
            presenter.onConfirm(this);
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Flips the selected state first and then reports the new value, so a listener sees
            // true right after the first tap.
            deleteSelectView.setSelected(!deleteSelectView.isSelected());
            if (extraListener != null) {
                extraListener.onSelectChanged(deleteSelectView.isSelected());
            }
        }
    }

    /**
     * Callback for the extra row, given the selected state after each toggle.
     */
    public interface OnExtraSelectListener {
        void onSelectChanged(boolean isSelected);
    }

}
