package event;

/**
 * The media volume changed (keys, the volume bar or the system).
 */
public class VolumeChangeEvent {
    private final int volume;

    private VolumeChangeEvent(int volume) {
        this.volume = volume;
    }

    public static VolumeChangeEvent create(int volume) {
        return new VolumeChangeEvent(volume);
    }

    /** The stream volume; 0 is muted. */
    public int getVolume() {
        return volume;
    }
}
