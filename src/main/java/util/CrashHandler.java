package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to files/crash/crash.log (the newest crash
 * replaces the older one), then passes the exception on to the handler that was installed before,
 * so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Installing twice keeps the first previous handler. */
    public synchronized void install(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /** The file the last crash was written to. */
    public File getLogFile() {
        return new File(new File(context.getFilesDir(), "crash"), "crash.log");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            File file = getLogFile();
            File dir = file.getParentFile();
            if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
                PrintWriter writer = new PrintWriter(new FileWriter(file, false));
                writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + " thread " + thread.getName());
                throwable.printStackTrace(writer);
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write crash log", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
