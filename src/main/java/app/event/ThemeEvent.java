package app.event;

/**
 * The stored themes changed (a custom theme was saved); the theme list reloads.
 */
public class ThemeEvent {
}
