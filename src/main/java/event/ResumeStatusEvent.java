package event;

/**
 * The "resume videos where they stopped" setting was switched.
 */
public class ResumeStatusEvent {
}
