package app.lyric.source;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Where a lyric's text comes from.
 */
public interface LyricSource {
    BufferedReader openReader() throws IOException;
}
