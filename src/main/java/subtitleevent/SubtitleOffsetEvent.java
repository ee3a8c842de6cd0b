package subtitleevent;

/**
 * The subtitle delay of the playing video changed; the lines on screen are redrawn.
 */
public class SubtitleOffsetEvent {
}
