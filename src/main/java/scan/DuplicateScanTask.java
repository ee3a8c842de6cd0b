/*
 * Groups videos by byte size, then hashes only the files that share a size with another, and keeps
 * each size-and-digest bucket that holds two or more items. The volatile cancelled flag, set by
 * cancel from another thread, is checked before each file and between reads; once it is set,
 * findDuplicates returns an empty list. computeSummary totals the groups findDuplicates returns.
 */
package scan;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wrapper.MultiDataWrapper;

/**
 * Finds duplicate videos: files of the same size whose contents are the same (MD5). Runs on the
 * loading thread of the duplicate screen; cancel stops it early.
 */
public class DuplicateScanTask {
    /**
     * Volatile so a cancel from another thread is seen by the scanning loop without locking.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    /** The groups (two videos or more each) of same videos in source; empty once cancelled. */
    public List<List<MediaItem>> findDuplicates(List<MediaItem> source) {
        Map<String, List<MediaItem>> groups = new LinkedHashMap<>();
        Map<Long, List<MediaItem>> bySize = group(source);
        for (List<MediaItem> sameSize : bySize.values()) {
            // A size seen only once cannot have a duplicate, so its bucket is swapped for an empty
            // list and none of its files is read; sizes 10, 10 and 20 read just the two 10-byte
            // files.
            for (MediaItem item : sameSize.size() > 1 ? sameSize : new ArrayList<MediaItem>()) {
                if (cancelled) {
                    return new ArrayList<>();
                }
                // A file that cannot be opened or read gives null and is left out of every group.
                String digest = digest(item.getPath());
                if (digest != null) {
                    // The key joins size and digest, so equal digests of different sizes never
                    // meet; LinkedHashMap keeps groups in first-seen order.
                    groups.computeIfAbsent(item.getSize() + ":" + digest, k -> new ArrayList<>()).add(item);
                }
            }
        }
        List<List<MediaItem>> result = new ArrayList<>();
        for (List<MediaItem> group : groups.values()) {
            if (group.size() > 1) {
                result.add(group);
            }
        }
        return result;
    }

    /** Slot 0: the number of videos in groups (Integer); slot 1: their total size (Long). */
    public MultiDataWrapper computeSummary(List<List<MediaItem>> groups) {
        int count = 0;
        long size = 0;
        for (List<MediaItem> group : groups) {
            for (MediaItem item : group) {
                count++;
                size += item.getSize();
            }
        }
        return MultiDataWrapper.of(count, size);
    }

    private static Map<Long, List<MediaItem>> group(List<MediaItem> source) {
        Map<Long, List<MediaItem>> bySize = new LinkedHashMap<>();
        for (MediaItem item : source) {
            bySize.computeIfAbsent(item.getSize(), k -> new ArrayList<>()).add(item);
        }
        return bySize;
    }

    private String digest(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0 && !cancelled) {
                md.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lower-case hex digits per byte, so the 16-byte MD5 becomes 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
