package playerevent;

/**
 * The video queue played to its end; the full-screen player closes.
 */
public class MediaPlayCompleteEvent {
}
