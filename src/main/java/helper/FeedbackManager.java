/*
 * Builds a feedback mail from the user's text, tags and attachments and hands it to a mail app.
 * The setters chain and must run before send(). The tags and attachments are the live collections
 * that callers fill through the getters. openPicker and handlePickResult share one request code,
 * and send and handleLogResult share another, so the host activity can route each result to the
 * right handler.
 */
package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import free.mediaplayer.mp3.audio.music.R;
import util.AttachmentPicker;
import util.ToastUtil;

/**
 * Collects the feedback (text, tags, attachments) and sends it as a mail through the user's mail
 * app: without attachments ACTION_SENDTO to a mailto: address, else ACTION_SEND(_MULTIPLE).
 */
public class FeedbackManager {
    /**
     * The two request codes must differ so an activity result can be matched to the picker or to
     * the mail app.
     */
    private static final int REQUEST_PICK = 301;
    private static final int REQUEST_SEND = 302;

    private final Activity activity;
    /**
     * Insertion order is kept and duplicates are dropped, so each tag appears once in the body, in
     * the order added.
     */
    private final Set<String> tags = new LinkedHashSet<>();
    /**
     * Holds file: or content: URIs; send() converts file: ones and leaves this list untouched.
     */
    private final ArrayList<Uri> attachments = new ArrayList<>();
    private String appName;
    private String appVersion;
    /**
     * Must be set before send() when any attachment has the file scheme, since getUriForFile needs
     * an authority declared for a FileProvider.
     */
    private String fileProvider;
    private String email;
    private String content;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
    }

    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /** The FileProvider authority that turns attached files into shareable content: URIs. */
    public FeedbackManager setFileProvider(String fileProvider) {
        this.fileProvider = fileProvider;
        return this;
    }

    public FeedbackManager setEmail(String email) {
        this.email = email;
        return this;
    }

    /**
     * Unlike the other setters this one does not chain; a null content shows up as the text "null"
     * in the body.
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the live set, so tags the caller adds are used by the next send().
     */
    public Set<String> getTags() {
        return tags;
    }

    public ArrayList<Uri> getAttachments() {
        return attachments;
    }

    public void openPicker() {
        AttachmentPicker.open(activity, REQUEST_PICK);
    }

    /** True when the result is the picker's; a picked item goes to callback. */
    public boolean handlePickResult(int requestCode, int resultCode, Intent data, AttachmentPicker.Callback callback) {
        // Returning false lets the activity pass other request codes on to their own handlers.
        if (requestCode != REQUEST_PICK) {
            return false;
        }
        AttachmentPicker.handleResult(resultCode, data, callback);
        return true;
    }

    /** True when the mail app came back from the feedback sent by send(). */
    public boolean handleLogResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked.
        return requestCode == REQUEST_SEND;
    }

    public void send() {
        // Rebuilt on every send, so converting file: URIs never alters the attachments.
        ArrayList<Uri> streams = new ArrayList<>();
        for (Uri uri : attachments) {
            // A file: URI cannot be opened by another app, so it is rewritten as a content: URI
            // under the provider authority; other schemes pass through as they are.
            streams.add("file".equals(uri.getScheme())
                    ? FileProvider.getUriForFile(activity, fileProvider, new File(uri.getPath())) : uri);
        }
        Intent intent;
        if (streams.isEmpty()) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        } else {
            // One stream is sent as a single Uri extra with ACTION_SEND; two or more go as a list
            // with ACTION_SEND_MULTIPLE.
            intent = new Intent(streams.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            intent.setType("message/rfc822");
            if (streams.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            } else {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            }
            // Lets the receiving mail app read the content: URIs it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // For example, appName "Player" and version "2.1" give the subject "Player 2.1 feedback".
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + appVersion + " feedback");
        // Body: the tags, the text, then the device for the developers' reference
        String body = (tags.isEmpty() ? "" : "[" + String.join("] [", tags) + "]\n\n") + content
                + "\n\n---\n" + appName + " " + appVersion + ", Android " + Build.VERSION.RELEASE
                + ", " + Build.MANUFACTURER + " " + Build.MODEL;
        // With tags Bug and UI and content "Crash", the body starts "[Bug] [UI]", then a blank
        // line, "Crash", and then the "---" device block.
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // Started for a result so the return carries REQUEST_SEND for handleLogResult.
            activity.startActivityForResult(intent, REQUEST_SEND);
        } catch (ActivityNotFoundException e) {
            // When no installed app takes the intent, a toast is shown instead of the exception
            // escaping.
            ToastUtil.show(activity, R.string.feedback_no_mail_app);
        }
    }
}
