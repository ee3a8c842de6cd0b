package home;

/**
 * The user pressed the home key (or left for recent apps) while a video played; the player may
 * go on in the floating window or pause.
 */
public class HomeKeyEvent {
}
