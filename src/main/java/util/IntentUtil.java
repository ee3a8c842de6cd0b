package util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Null-safe intent extras and a readable intent description for logs.
 */
public class IntentUtil {

    private IntentUtil() {
    }

    /** The intent's extras; an empty bundle when there are none (or no intent). */
    public static Bundle getExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras == null ? new Bundle() : extras;
    }

    /** The intent with its extras spelled out, e.g. "Intent { act=... } extras={key=value}". */
    public static String describe(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            builder.append(" extras={");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    builder.append(", ");
                }
                first = false;
                builder.append(key).append('=').append(extras.get(key));
            }
            builder.append('}');
        }
        return builder.toString();
    }
}
