/*
 * Thank-you dialog sized by a 0.7 width ratio given to the base dialog; its OK button closes the
 * dialog and also finishes the hosting activity.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import free.mediaplayer.mp3.audio.music.R;

import app.base.BaseDialog2;

public class FeedbackCompletedDialog extends BaseDialog2 {

    public static FeedbackCompletedDialog newInstance() {
        return new FeedbackCompletedDialog();
    }

    @Override
    protected float getWidthRatio() {
        return 0.7f;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.dialog_feedback_completed, null);
        // Dismisses first, then finishes the activity, so one tap leaves both the dialog and the
        // screen behind it.
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(view -> {
            dismiss();
            activity.finish();
        });
        return root;
    }
}
