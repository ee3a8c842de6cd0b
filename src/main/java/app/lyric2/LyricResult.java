package app.lyric2;

import java.util.List;

public class LyricResult {
   private final int status;

   public int getStatus() {
      return status;
   }

   public List getLyrics() {
      return lyrics;
   }


   private final List lyrics;

   /**
    * Status-only result. getLyrics returns null for it.
    */
   public LyricResult(int status) {
      this.status = status;
      this.lyrics = null;
   }

   public LyricResult(int status, List lyrics) {
      this.status = status;
      this.lyrics = lyrics;
   }
}
