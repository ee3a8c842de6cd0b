/*
 * Shows lyric text in an editable dialog and, when confirmed, hands the non-empty edited text to
 * the hosting lyric search activity. The initial text travels through ArgsStore under a fixed key
 * instead of inside the Bundle. newInstance stores it, and onCreateContentView reads it back and
 * fills the input field with it. The lyric scroll view reports the start and end of touches to the
 * base dialog. applySkin styles the input, its frame and the two buttons, choosing by skin tag.
 */
package app.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import free.mediaplayer.mp3.audio.music.R;

import java.util.Arrays;

import skin.SkinAttributes;

import app.base.BaseDialog;

import app.util.ArgsStore;
import util.DensityUtils;
import util.DeviceUtil;
import util.DrawableUtils;
import util.EditTextStyle;
import util.ToastUtil;
import util.ViewUtil;

public class LyricSaveDialog extends BaseDialog implements View.OnClickListener {

    private String lyricContent;
    private EditText inputEdit;

    public static LyricSaveDialog newInstance(String lyricContent) {
        LyricSaveDialog dialog = new LyricSaveDialog();
        Bundle args = new Bundle();
        // The Bundle stays empty, but it is still set so that getArguments() is non-null, which is
        // the condition onCreateContentView checks before reading ArgsStore.
        ArgsStore.put("DialogLyricNetSave_lyricContent", lyricContent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Paired with the put in newInstance; the two key strings must match exactly, or
            // lyricContent stays null and the input starts empty.
            lyricContent = (String) ArgsStore.get("DialogLyricNetSave_lyricContent", true);
        }
        View dialogView = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        dialogView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        LyricScrollView lrcSelectView = dialogView.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the lyric area at 52% of the screen height. For example, a 2000 px screen gives
        // (int) 1040.0 = 1040 px, so long lyrics scroll inside the view instead of growing the
        // dialog.
        lrcSelectView.setMaxHeight((int) (DeviceUtil.getScreenHeight(activity) * 0.52f));
        // The touching flag is set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; both end
        // events must clear it, or it would stay set after a cancelled gesture.
        lrcSelectView.setOnDispatchTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setContentTouching(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setContentTouching(false);
            }
        });
        inputEdit = dialogView.findViewById(R.id.lrc_edit_input);
        inputEdit.setText(lyricContent);
        return dialogView;
    }

    @Override
    protected int getSoftInputMode() {
        return 16;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.dialog_button_cancel) {
            dismiss();
        } else if (vId == R.id.dialog_button_ok) {
            // An empty result shows the input error toast and returns early, so the dialog stays
            // open for another try.
            String content = EditTextStyle.getText(inputEdit, true);
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, 0);
                return;
            }
            // Dismisses first, then calls back. The cast requires the dialog to be shown from
            // ActivityLrcNetSearch; any other host throws ClassCastException here.
            dismiss();
            ((ActivityLrcNetSearch) activity).searchLyric(content);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so returning to the dialog puts input back in the
        // edit field.
        inputEdit.requestFocus();
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object o, View view) {
        // Each recognised skin tag is styled here and returns true; any other tag falls through to
        // the base class at the end.
        if ("dialogEditText".equals(o)) {
            EditText editText = (EditText) view;
            editText.setTextColor(attributes.getTextColor());
            editText.setHintTextColor(attributes.getHintColor());
            editText.setHintTextColor(attributes.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtil.setBackground(view, new ColorDrawable(0));
            return true;
        } else if ("dialogEditTextBackground".equals(o)) {
            GradientDrawable drawable = new GradientDrawable();
            // The frame is a 1.5 dp outline with 8 dp corners, and its translucent outline color
            // depends on whether the theme is light.
            drawable.setStroke(DensityUtils.dp2px(view.getContext(), 1.5f), attributes.isLightTheme() ? 0x1A000000 : 0x26FFFFFF);
            drawable.setCornerRadius(DensityUtils.dp2px(view.getContext(), 8.0f));
            ViewUtil.setBackground(view, drawable);
            return true;
        } else if ("dialogButtonCancel".equals(o)) {
            int normal = attributes.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int pressed = attributes.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            int normalText = attributes.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;
            // The cancel button gets a 48 dp rounded selector built from the theme-dependent
            // pressed and normal colors; the text color is set only when the view is a TextView.
            ViewUtil.setBackground(view, DrawableUtils.createRoundSelector(pressed, normal, DensityUtils.dp2px(view.getContext(), 48.0f)));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(normalText);
            }
            return true;
        } else if ("dialogButtonImport".equals(o)) {
            int radius = DensityUtils.dp2px(view.getContext(), 48.0f);
            // Unlike cancel, the import button's selector uses the skin's theme color and a fixed
            // translucent color for both themes.
            ViewUtil.setBackground(view, DrawableUtils.createRoundSelector(attributes.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        }
        return super.applySkin(attributes, o, view);
    }

    @Override
    protected float[] getCornerRadii() {
        // Eight values form four corner radius pairs; filling indexes 0 to 3 rounds only the first
        // two corners by 16 dp and leaves the other two square.
        float[] f = new float[8];
        Arrays.fill(f, 0, 4, DensityUtils.dp2px(activity, 16.0f));
        return f;
    }
}
