/*
 * Builds a skinned dialog from a Params object. The constructor fills the dialog_alert layout's
 * title, icon, message, caller's view and two buttons, then passes them with the current skin to
 * the header and button styles. show refuses an activity that is finishing or destroyed, applies
 * cancelable, and registers the dialog with DialogHelper under its Params as key. The dismiss
 * listener takes the dialog out of DialogHelper again before it calls the caller's listener.
 * Builder and AlertDialogOptions add nothing to Params, so all three describe a dialog the same
 * way.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.theme.ThemeManager;
import free.mediaplayer.mp3.audio.music.R;
import skin.SkinAttributes;
import style.DialogButtonStyle;
import style.DialogHeaderStyle;

/**
 * The app's message dialog: a title, a message or a view of the caller's, and up to two buttons
 * (a button shows when it has text), in the colours of the current skin.
 */
public class AlertDialog extends AppCompatDialog {

    /** What the dialog shows and does. */
    public static class Params {
        public CharSequence title;
        public CharSequence message;
        public View view;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener onDismissListener;
        /** The window's soft input mode (WindowManager.LayoutParams.SOFT_INPUT_*); 0 leaves it. */
        public int style;
        public int iconRes;
        public DialogHeaderStyle headerStyle = new DialogHeaderStyle();
        public DialogButtonStyle buttonStyle = new DialogButtonStyle();
        /** Whether back and a tap outside close the dialog. */
        public boolean cancelable = true;
    }

    public static class Builder extends Params {
    }

    public static class AlertDialogOptions extends Builder {
    }

    protected AlertDialog(Activity activity, Params params) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_alert);
        SkinAttributes skin = ThemeManager.getInstance().getCurrentSkin();
        getWindow().getDecorView().setBackgroundColor(skin.getBackgroundColor());
        if (params.style != 0) {
            getWindow().setSoftInputMode(params.style);
        }
        TextView title = findViewById(R.id.alert_title);
        ImageView icon = findViewById(R.id.alert_icon);
        title.setText(params.title);
        // Only null hides the title. An empty string still shows an empty title row.
        title.setVisibility(params.title == null ? View.GONE : View.VISIBLE);
        // With iconRes 0 the icon view is not touched here, and the header style is given no icon.
        if (params.iconRes != 0) {
            icon.setImageResource(params.iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        TextView message = findViewById(R.id.alert_message);
        message.setText(params.message);
        message.setTextColor(skin.getTextColor());
        message.setVisibility(params.message == null ? View.GONE : View.VISIBLE);
        // A Spanned message gets LinkMovementMethod so that links inside it respond to taps. Plain
        // strings keep the default behaviour.
        if (params.message instanceof Spanned) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (params.view != null) {
            // A view can have only one parent. Detaching it first lets a view that already sits
            // elsewhere be added here without addView throwing IllegalStateException.
            if (params.view.getParent() != null) {
                ((ViewGroup) params.view.getParent()).removeView(params.view);
            }
            ((FrameLayout) findViewById(R.id.alert_content)).addView(params.view);
        }
        TextView positive = button(R.id.alert_positive, params.positiveText, params.positiveListener, BUTTON_POSITIVE);
        TextView negative = button(R.id.alert_negative, params.negativeText, params.negativeListener, BUTTON_NEGATIVE);
        // positive or negative is null when its text was null, so the styles receive null for
        // buttons that are hidden.
        params.headerStyle.apply(title, params.iconRes != 0 ? icon : null, skin);
        params.buttonStyle.apply(positive, negative, skin);
        // Every way of closing the dialog ends here: a button, back, a tap outside or
        // DialogHelper. So DialogHelper drops the dialog before the caller's listener runs.
        setOnDismissListener(dialog -> {
            DialogHelper.remove(this);
            if (params.onDismissListener != null) {
                params.onDismissListener.onDismiss(dialog);
            }
        });
    }

    /** A button with text; without a listener it closes the dialog. Null when it has no text. */
    private TextView button(int id, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        TextView view = findViewById(id);
        if (text == null) {
            view.setVisibility(View.GONE);
            return null;
        }
        view.setText(text);
        // When a listener is given, the click does not dismiss the dialog, so closing it is up to
        // the listener.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            } else {
                dismiss();
            }
        });
        return view;
    }

    /** Shows the dialog for the params unless the activity is going away. */
    public static AlertDialog show(Activity activity, Params params) {
        // Showing a window for an activity that is going away would fail, so null is returned and
        // callers must handle it.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AlertDialog dialog = new AlertDialog(activity, params);
        dialog.setCancelable(params.cancelable);
        // The Params instance is the key, so dismiss(activity, params) later finds this dialog by
        // identity.
        DialogHelper.add(dialog, params);
        dialog.show();
        return dialog;
    }
}
