package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

/**
 * One row of the settings screen: a title with a summary under it, a tips text at the end and,
 * when the row has a preference key, a check box whose state is kept in MusicPreferences under
 * that key. Tapping a row with a key toggles it and tells the listener, unless the screen set its
 * own click listener (it then decides itself). Attrs: piv_title, piv_summary, piv_tips, piv_key,
 * piv_default.
 */
public class PreferenceItemView extends LinearLayout {

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean checked);
    }

    private final TextView summaryView;
    private final TextView tipsView;
    private final SelectBox selectBox;
    private final String key;
    private boolean defaultValue;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        key = a.getString(R.styleable.PreferenceItemView_piv_key);
        defaultValue = a.getBoolean(R.styleable.PreferenceItemView_piv_default, false);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setText(a.getText(R.styleable.PreferenceItemView_piv_title));
        titleView.setTag("itemTextColor");
        summaryView = new TextView(context);
        summaryView.setTextSize(13);
        summaryView.setTag("itemTextExtraColor");
        tipsView = new TextView(context);
        tipsView.setTextSize(13);
        tipsView.setTag("itemTextExtraColor");
        setSummeryOn(a.getText(R.styleable.PreferenceItemView_piv_summary));
        setTips(a.getText(R.styleable.PreferenceItemView_piv_tips));
        a.recycle();
        texts.addView(titleView);
        texts.addView(summaryView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(tipsView);
        selectBox = new SelectBox(context);
        StateListDrawable box = new StateListDrawable();
        box.addState(new int[]{android.R.attr.state_selected}, context.getDrawable(android.R.drawable.checkbox_on_background));
        box.addState(new int[0], context.getDrawable(android.R.drawable.checkbox_off_background));
        selectBox.setImageDrawable(box);
        selectBox.setClickable(false);
        selectBox.setTag("preferenceSelectBox");
        selectBox.setVisibility(key == null ? GONE : VISIBLE);
        addView(selectBox);
        if (key != null) {
            super.setSelected(MusicPreferences.getInstance().getBoolean(key, defaultValue));
        }
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    /** The value shown (and kept) while nothing is stored under the key yet. */
    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        updateState(false);
    }

    /** Shows the stored value again (changed elsewhere); notify tells the listener of a change. */
    public void updateState(boolean notify) {
        if (key == null) {
            return;
        }
        boolean stored = MusicPreferences.getInstance().getBoolean(key, defaultValue);
        if (stored != isSelected()) {
            super.setSelected(stored);
            if (notify && listener != null) {
                listener.onPreferenceChanged(this, stored);
            }
        }
    }

    /** Checks or unchecks the row and stores it, without telling the listener. */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (key != null) {
            MusicPreferences.getInstance().putBoolean(key, selected);
        }
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public boolean performClick() {
        if (key != null && !hasOnClickListeners()) {
            setSelected(!isSelected());
            if (listener != null) {
                listener.onPreferenceChanged(this, isSelected());
            }
        }
        return super.performClick();
    }

    /** The summary under the title; empty hides it. */
    public void setSummeryOn(CharSequence summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public void setTips(CharSequence tips) {
        tipsView.setText(tips);
    }

    public void setTips(int resId) {
        setTips(getContext().getText(resId));
    }

    public TextView getTipsView() {
        return tipsView;
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }
}
