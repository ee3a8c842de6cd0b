/*
 * Holds a status code and an optional lyric list; the status-only constructor leaves the list
 * null.
 */
package app.lyric2;

import java.util.List;

public class LyricResult {
   private final int status;

   public int getStatus() {
      return status;
   }

   /** Same as getStatus (0 timed lyric, 5 no times, 2 none found, 3 unreadable, 4 empty). */
   public int getType() {
      return status;
   }

   /**
    * getStatus, getType and getState all return the same field.
    */
   public int getState() {
      return status;
   }

   public List getLyrics() {
      return lyrics;
   }


   private final List lyrics;

   public LyricResult(int status) {
      this.status = status;
      this.lyrics = null;
   }

   public LyricResult(int status, List lyrics) {
      this.status = status;
      this.lyrics = lyrics;
   }
}
