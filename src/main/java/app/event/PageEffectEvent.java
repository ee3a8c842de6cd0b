package app.event;

/**
 * A page switch effect was chosen in the settings; the library's tab pager applies it.
 */
public class PageEffectEvent {
}
