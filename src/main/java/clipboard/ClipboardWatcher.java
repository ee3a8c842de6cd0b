/*
 * Wraps the system clipboard service so callers can read the current primary text and be told when
 * text is copied. The constructor fetches the service once. startListening registers this object
 * with the service, and each change notification reads the first clip item through getPrimaryText
 * and passes non-empty text to the listener given to setListener. stopListening unregisters the
 * same object.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;

/**
 * 剪贴板监听
 */

public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * May be null when the activity provides no clipboard service; getPrimaryText then returns
     * null.
     */
    private final ClipboardManager clipboardManager;
    private ClipListener listener;

    public ClipboardWatcher(BaseActivity activity) {
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Reads only the first item of the clip. Returns null for no clip, no items, an item without
     * text or an empty string, so callers never receive "".
     */
    public String getPrimaryText() {
        if (clipboardManager == null) {
            return null;
        }
        if (!clipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            if (text == null) {
                return null;
            }
            String s = text.toString();
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            return s;
        }
        return null;
    }

    public void startListening() {
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    public void stopListening() {
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPrimaryClipChanged() {
        String primaryText = getPrimaryText();
        // With no listener set, clipboard changes are read and then ignored.
        if (primaryText != null && listener != null) {
            listener.onTextCopied(primaryText);
        }
    }

    public interface ClipListener {
        void onTextCopied(String text);
    }

}
