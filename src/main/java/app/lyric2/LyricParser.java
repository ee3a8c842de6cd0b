/*
 * Contract for turning a LyricSource into a LyricResult.
 */
package app.lyric2;

import app.lyric.source.LyricSource;

public interface LyricParser {
   LyricResult parse(LyricSource source);
}
