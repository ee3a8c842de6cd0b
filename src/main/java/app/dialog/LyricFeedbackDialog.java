/*
 * Shows two feedback choices. Tapping either one only closes the dialog and shows a success toast.
 * The skin hook gives those items the primary text colour and a rounded pressed-state background.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import app.base.BaseDialog;

import util.DensityUtils;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtil;

public class LyricFeedbackDialog extends BaseDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }

	@Override
	public void onClick(View view) {
        // Both items share this handler, so which one was tapped is never recorded. The toast
        // takes its context from the tapped view.
        dismiss();
        ToastUtil.show(view.getContext(), R.string.lyric_feedback_succeed);
    }

	@Override
	public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Items tagged "dialogItem" get a selector with 2 dp corners whose normal colour depends
        // on the dark flag. True is returned for any view with this tag.
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getPrimaryTextColor());
                int radius = DensityUtils.dp2px(view.getContext(), 2.0f);
                ViewUtil.setBackground(view, DrawableUtils.createRoundSelector(skinAttributes.isDark() ? 218103808 : 234881023, skinAttributes.getPressedColor(), radius));
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
