package lyric;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.IoUtils;
import util.DebugConfig;
import util.FileNames;
import util.StringUtil;

/**
 * Helpers for reading .lrc text.
 */
public class LrcUtils {

    /**
     * The value of a decimal digit, or -1 for any other char.
     */
    public static int toDigit(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * A non-negative number written in digits (surrounding blanks and a leading '+' or '-' allowed),
     * or -1 when the text is not a number.
     */
    public static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The .lrc files in the song's folder and in the app's lyric folder whose name holds the
     * song's file name or title, ignoring case.
     */
    public static List<LyricFile> findLyrics(Music music) {
        List<LyricFile> result = new ArrayList<>();
        String audio = music.getDisplayName();
        String name = FileNames.getName(audio, false);
        String title = music.getTitle();
        File[] folders = {new File(FileNames.getParentPath(audio)), getLyricFolder()};
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String lower = file.getName().toLowerCase();
                if (file.isFile() && lower.endsWith(".lrc") && (lower.contains(String.valueOf(name).toLowerCase())
                        || (!StringUtil.isBlank(title) && lower.contains(title.toLowerCase())))) {
                    addFile(result, file);
                }
            }
        }
        return result;
    }

    /** Every .lrc file on the external storage (hidden folders skipped). */
    public static List<LyricFile> findAllLyrics(Context context) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), file -> file.getName().toLowerCase().endsWith(".lrc"), files, 0);
        List<LyricFile> result = new ArrayList<>();
        for (File file : files) {
            addFile(result, file);
        }
        return result;
    }

    /** Adds the files under folder that match accepts; hidden entries are skipped, 12 levels deep at most. */
    static void collect(File folder, FileFilter match, List<File> found, int depth) {
        File[] files = folder.listFiles();
        if (files == null || depth > 12) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, match, found, depth + 1);
            } else if (match.accept(file)) {
                found.add(file);
            }
        }
    }

    private static void addFile(List<LyricFile> result, File file) {
        LyricFile lyricFile = new LyricFile(file);
        lyricFile.setLastModified(file.lastModified());
        if (!result.contains(lyricFile)) {
            result.add(lyricFile);
        }
    }

    /** The app's own lyric folder, used when the song's folder can't be written. */
    private static File getLyricFolder() {
        return new File(FileNames.getRootPath() + "lyrics");
    }

    /**
     * Where a lyric named name (made a safe file name) is saved for the song: next to the audio
     * file, or in the app's lyric folder when that folder can't be written.
     */
    public static String getLrcPath(Music music, String name) {
        File folder = new File(FileNames.getParentPath(music.getDisplayName()));
        if (!folder.canWrite()) {
            folder = getLyricFolder();
        }
        return new File(folder, FileNames.toFileName(name) + ".lrc").getAbsolutePath();
    }

    /** Writes the text as UTF-8 to path (folders made as needed); true when written. */
    public static boolean saveLrc(String text, String path) {
        Writer writer = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(text);
            writer.close();
            return true;
        } catch (Exception e) {
            DebugConfig.logError("LrcUtils", e);
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * Breaks text into rows no wider than width, adding them to rows. Line breaks in the text
     * always start a new row; with wordWrap a row is broken after a space where there is one.
     */
    public static void breakText(Paint paint, String text, int width, List<String> rows, boolean wordWrap) {
        for (String paragraph : text.split("\n", -1)) {
            do {
                int count = paragraph.isEmpty() ? 0 : Math.max(1, paint.breakText(paragraph, true, width, null));
                if (wordWrap && count < paragraph.length()) {
                    int space = paragraph.lastIndexOf(' ', count);
                    if (space > 0) {
                        count = space + 1;
                    }
                }
                rows.add(paragraph.substring(0, count).trim());
                paragraph = paragraph.substring(count);
            } while (!paragraph.isEmpty());
        }
    }
}
