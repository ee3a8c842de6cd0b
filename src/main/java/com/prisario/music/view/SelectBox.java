package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A check box drawn as an image whose look follows the selected state (a selector drawable or a
 * tint). A tap toggles it unless the screen set its own click listener; the listener hears each
 * change and whether the user made it.
 */
public class SelectBox extends AppCompatImageView {

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected);
    }

    /** The video screens' name for the same listener. */
    public interface Listener extends OnSelectChangedListener {
    }

    private OnSelectChangedListener listener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, false);
    }

    private void setSelected(boolean selected, boolean byUser) {
        if (selected == isSelected()) {
            return;
        }
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, byUser, selected);
        }
    }

    @Override
    public boolean performClick() {
        if (!hasOnClickListeners()) {
            setSelected(!isSelected(), true);
        }
        return super.performClick();
    }
}
