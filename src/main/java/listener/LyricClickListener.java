package listener;

import android.view.View;

import util.ClickGuard;

/**
 * A click listener for the lyric views that lets through only clicks ClickGuard allows, so a quick
 * second tap does not close or open a lyric page twice.
 */
public abstract class LyricClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickGuard.isValidClick()) {
            onValidClick(v);
        }
    }

    protected abstract void onValidClick(View v);
}
