package app.event;

/**
 * Sent by the equalizer switch popup when its host cannot scroll: the host brings the equalizer
 * controls into view itself.
 */
public class EqualizerEvent {
}
