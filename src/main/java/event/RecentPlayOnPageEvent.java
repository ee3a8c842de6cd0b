package event;

/**
 * The "show recently played on the video page" setting was switched.
 */
public class RecentPlayOnPageEvent {
}
