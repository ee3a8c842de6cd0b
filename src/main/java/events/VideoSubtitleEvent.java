package events;

/**
 * A video's subtitle was set or removed; lists showing subtitle marks reload.
 */
public class VideoSubtitleEvent {
}
