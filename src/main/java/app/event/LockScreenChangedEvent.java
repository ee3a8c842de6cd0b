package app.event;

/**
 * The lock-screen player setting changed elsewhere; the settings row reloads its state.
 */
public class LockScreenChangedEvent {
}
