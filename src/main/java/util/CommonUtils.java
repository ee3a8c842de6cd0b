package util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import db.TaskExecutor;

/**
 * Small shared helpers: background loads, closing cursors and streams quietly, network state,
 * reading a stream as text and bringing the app to the front.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /** Runs the load on the shared background executor. */
    public static void execute(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    /** Closes the cursor if there is one and it is still open. */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                DebugConfig.logError("CommonUtils", e);
            }
        }
    }

    /** Closes each of them, skipping nulls and ignoring errors. */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    DebugConfig.logError("CommonUtils", e);
                }
            }
        }
    }

    /** Ends the database's open transaction, if any; errors are only logged. */
    public static void endTransaction(SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        try {
            if (database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Exception e) {
            DebugConfig.logError("CommonUtils", e);
        }
    }

    /** Whether a network connection is up. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the stream to its end as text in the charset (UTF-8 when null) and closes it.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        Charset cs = charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), cs);
        } finally {
            closeQuietly(in);
        }
    }

    /** Brings the app to the front through its launcher activity. */
    public static void openApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }
}
