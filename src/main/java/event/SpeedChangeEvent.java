package event;

/**
 * The video's playback speed changed.
 */
public class SpeedChangeEvent {
    private final float speed;

    private SpeedChangeEvent(float speed) {
        this.speed = speed;
    }

    public static SpeedChangeEvent create(float speed) {
        return new SpeedChangeEvent(speed);
    }

    /** 1 is normal speed. */
    public float getSpeed() {
        return speed;
    }
}
