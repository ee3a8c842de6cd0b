/*
 * Turns LRC-style lyric text into a sorted list of timed LyricLine entries. parse opens the source
 * and hands the reader to parseReader, which drops ID tag lines and reads an offset tag. It
 * expands each time-tagged line into one LyricLine per tag with parseLines, and appends untagged
 * lines to the last timed line or to the leading text. It then applies the offset, sorts by time
 * and merges lines that share a time. Failures and empty input come back as a LyricResult holding
 * only a status.
 */
package app.lyric2;

import android.text.TextUtils;

import lyricdata.LyricLine;

import app.lyric.source.LyricSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.StringUtil;
import app.util.IoUtils;
import util.DebugConfig;

import lyric.LrcUtils;

public class LrcParser implements LyricParser {
   /**
    * Searches text[start, end) with end capped at the text length; an end of -1, as when no
    * closing bracket exists, returns -1 at once.
    */
   private int indexOfChar(char target, String text, int start, int end) {
      int limit = Math.min(end, text.length());

      while(start < limit) {
         if(target == text.charAt(start)) {
            return start;
         }

         ++start;
      }

      return -1;
   }

   private boolean isLyricLine(String line) {
      boolean result;
      // Needs at least 7 characters, a '[' and then a digit, so "[ti:x]" or "[0:1]" fail here.
      if(line.length() >= 7 && line.charAt(0) == '[' && LrcUtils.toDigit(line.charAt(1)) != -1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private boolean isIdTag(String line) {
      // Tags are matched anywhere in the line, so any line holding one of them is dropped whole.
      return line.contains("[ti:") || line.contains("[ar:") || line.contains("[al:") || line.contains("[by:");
   }

   private boolean isOffsetTag(String line) {
      return line.startsWith("[offset:");
   }

   // Reads the leading [mm:ss] / [mm:ss.xx] time tags; all found lines get the text after the tags.
   private boolean parseLines(List<LyricLine> lines, String line) {
      lines.clear();
      boolean result = false;
      int length = line.length();
      int pos = 0;

      try {
         // Example: "[00:01][00:05]Chorus" yields two lines at 1000 and 5000 ms, both with the
         // text "Chorus"; a tag without ':' adds nothing, but pos still moves past it.
         while(pos < length && '[' == line.charAt(pos)) {
            int close = this.indexOfChar(']', line, pos, length);
            int colon = this.indexOfChar(':', line, pos, close);
            int dot = this.indexOfChar('.', line, pos, close);
            if(colon != -1) {
               if(dot == -1) {
                  int minutes = LrcUtils.parseNumber(line.substring(pos + 1, colon));
                  int seconds = LrcUtils.parseNumber(line.substring(colon + 1, close));
                  if(minutes >= 0 && seconds >= 0) {
                     lines.add(new LyricLine(minutes * 60000L + seconds * 1000L));
                  }
               } else {
                  String minuteText = line.substring(pos + 1, colon);
                  String secondText = line.substring(colon + 1, dot);
                  String fractionText = line.substring(dot + 1, close);
                  int minutes = LrcUtils.parseNumber(minuteText);
                  int seconds = LrcUtils.parseNumber(secondText);
                  int fraction = LrcUtils.parseNumber(fractionText);
                  if(minutes >= 0 && seconds >= 0 && fraction >= 0) {
                     long time = minutes * 60000L + seconds * 1000L;
                     // The fraction scales by its digit count: "12.5" gives 12500 ms, "12.05"
                     // gives 12050 and "12.005" gives 12005; four or more digits add nothing.
                     if(fractionText.length() == 1) {
                        time += fraction * 100L;
                     } else if(fractionText.length() == 2) {
                        time += fraction * 10L;
                     } else if(fractionText.length() == 3) {
                        time += fraction;
                     }

                     lines.add(new LyricLine(time));
                  }
               }
            }

            // Always advances at least one character, so a missing ']' (close is -1) cannot stall
            // the loop.
            pos = Math.max(pos + 1, close + 1);
         }
      } catch (Exception e) {
         // Tags parsed before the exception are kept, and pos stays at the failed tag, so the text
         // from there on becomes the lyric.
         DebugConfig.logError(this.getClass().getSimpleName(), e);
      }

      if(!lines.isEmpty()) {
         result = true;

         String text;
         if(pos < length) {
            text = line.substring(pos);
         } else {
            text = "";
         }

         for(LyricLine lyricLine : lines) {
            lyricLine.setText(text);
         }
      }

      return result;
   }

   private int parseOffset(String line) {
      int close = this.indexOfChar(']', line, 8, line.length());
      // Reads the number after "[offset:" up to ']'; -1 means no ']' was found.
      return close >= 0?LrcUtils.parseNumber(line.substring(8, close)):-1;
   }

   @Override
   public LyricResult parse(LyricSource source) {
      BufferedReader reader = null;

      try {
         reader = source.openReader();
         return parseReader(reader);
      } catch (Exception e) {
         DebugConfig.logError(this.getClass().getSimpleName(), e);
         // Any failure while opening or reading gives status 3 with no lyric list.
         return new LyricResult(3);
      } finally {
         IoUtils.closeQuietly(reader);
      }
   }

   public LyricResult parseReader(BufferedReader reader) throws IOException {
      // ListT gathers every parsed line; lines is scratch space for parseLines and is later reused
      // as the result list.
      List<LyricLine> ListT = new ArrayList<>();
      List<LyricLine> lines = new ArrayList<>();

      StringBuilder stringBuilder = new StringBuilder();

      String line;
      int status = 0;
      int shift = 0;
      while ((line = reader.readLine()) != null) {
         if (!TextUtils.isEmpty(line)) {

            // Lines over 512 characters are cut to 512 and marked with " ...".
            if (line.length() > 512) {
               line = line.substring(0, 512) + " ...";
            }

            if (!this.isIdTag(line)) {
               if (this.isOffsetTag(line)) {
                  shift = this.parseOffset(line);
               } else if (this.isLyricLine(line) && this.parseLines(lines, line)) {
                  ListT.addAll(lines);
               } else if (!ListT.isEmpty()) {
                  // untagged line continues the previous timed line
                  LyricLine lyricLine = ListT.get(ListT.size() - 1);
                  StringBuilder sb = new StringBuilder();
                  sb.append(lyricLine.getText());
                  sb.append("\n");
                  sb.append(line);
                  lyricLine.setText(sb.toString());
               } else {
                  stringBuilder.append(line);
                  stringBuilder.append("\n");
               }
            }
         }
      }

      String otherLines = stringBuilder.toString();

      if (ListT.isEmpty() && TextUtils.isEmpty(otherLines)) {
         return new LyricResult(4);
      }

      // text before the first time tag is kept as a line at time -1
      LyricLine pendingLine = new LyricLine(-1L, otherLines);
      ListT.add(pendingLine);

      // Zero and the -1 failure value from parseOffset leave times unchanged; otherwise the offset
      // is subtracted from every line, the leading-text line included.
      if (shift != 0 && shift != -1) {
         for (LyricLine lyricLine : ListT) {
            lyricLine.setTime(lyricLine.getTime() - shift);
         }
      }

      // Collections.sort is stable, so lines with equal times stay in file order before they are
      // merged.
      Collections.sort(ListT, (first, second) -> (int) (first.getTime() - second.getTime()));
      lines.clear();
      LyricLine lineOld = null;
      long maxTime = 0L;
      for (LyricLine line2 : ListT) {
         if (maxTime < line2.getTime()) {
            maxTime = line2.getTime();
         }

         if (lineOld != null && lineOld.getTime() == line2.getTime()) {
            lineOld.setText(lineOld.getText() + "\n" + line2.getText());
         } else {
            // A lone blank line at the head, such as empty leading text at time -1, is dropped
            // once a later time arrives.
            if (lines.size() == 1 && StringUtil.isBlank(lines.get(0).getText())) {
               lines.clear();
            }

            lines.add(line2);

            lineOld = line2;
         }
      }

      // Status 5 when no time is above zero, for example with only "[00:00]" tags or only leading
      // text.
      if (maxTime <= 0L)
         status = 5;

      return new LyricResult(status, lines);
   }
}
