package playerevent;

/**
 * One video finished playing; the player screen runs its end-of-video action.
 */
public class VideoPlayCompleteEvent {
}
