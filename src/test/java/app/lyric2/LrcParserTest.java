/*
 * Feeds LRC text to LrcParser.parseReader and checks the LyricResult it returns. A line with two
 * time tags gives two entries. The offset tag is subtracted from every time, and an untagged line
 * is joined to the text above it. Entries come back in time order. Plain text gives status 5 with
 * the whole text as one line, and input with only an id tag gives status 4.
 */
package app.lyric2;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import lyricdata.LyricLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    private LyricResult parse(String text) throws Exception {
        return new LrcParser().parseReader(new BufferedReader(new StringReader(text)));
    }

    @Test
    public void sharedTagsOffsetAndIdTags() throws Exception {
        LyricResult result = parse("[ti:Song]\n[offset:500]\n[00:10.5][00:02]Hello\n[00:05.25]World\nagain\n");
        assertEquals(0, result.getStatus());
        List<LyricLine> lines = result.getLyrics();
        assertEquals(3, lines.size());
        // [00:02] minus [offset:500] is 2000 - 500 = 1500 ms; [00:05.25] gives 5250 - 500 = 4750;
        // [00:10.5] gives 10500 - 500 = 10000. That is why the shared "Hello" line appears first
        // and last.
        assertEquals(1500, lines.get(0).getTime());
        assertEquals("Hello", lines.get(0).getText());
        assertEquals(4750, lines.get(1).getTime());
        // "again" has no time tag, so it is appended to "World" after a line break.
        assertEquals("World\nagain", lines.get(1).getText());
        assertEquals(10000, lines.get(2).getTime());
        assertEquals("Hello", lines.get(2).getText());
    }

    @Test
    public void untimedTextAndEmptyInput() throws Exception {
        LyricResult plain = parse("just words\n");
        assertEquals(5, plain.getStatus());
        assertEquals("just words\n", ((LyricLine) plain.getLyrics().get(0)).getText());
        assertEquals(4, parse("[ar:Someone]\n\n").getStatus());
    }
}
