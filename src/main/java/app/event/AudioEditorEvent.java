package app.event;

/**
 * The audio editor opened and took over audio output; playing screens stop treating the player as
 * theirs.
 */
public class AudioEditorEvent {
}
