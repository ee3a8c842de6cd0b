package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import app.audio.AudioController;

/**
 * The shuffle button over a song list. Bound to a list and its set, a click plays the set in
 * shuffle; it hides while the list scrolls down and comes back when it scrolls up. Unbound, or
 * with showing disabled, it stays hidden.
 */
public class CustomFloatingActionButton extends FloatingActionButton implements LocationState, View.OnClickListener {
    private RecyclerView recyclerView;
    private MusicSet musicSet;
    private boolean showEnabled = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy > 0) {
                hide();
            } else if (dy < 0 && canShow()) {
                show();
            }
        }
    };

    public CustomFloatingActionButton(Context context) {
        this(context, null);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The fill colour of the button (the skin's theme colour).
     */
    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * With false the button stays hidden whatever it is bound to.
     */
    public void setShowEnabled(boolean enabled) {
        this.showEnabled = enabled;
        updateShown();
    }

    @Override
    public void bind(RecyclerView recyclerView, MusicSet musicSet) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.musicSet = musicSet;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        updateShown();
    }

    private boolean canShow() {
        return showEnabled && recyclerView != null && musicSet != null;
    }

    private void updateShown() {
        if (canShow()) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void onClick(View v) {
        if (musicSet != null) {
            AudioController.getInstance().playMusicSet(musicSet, null);
        }
    }
}
