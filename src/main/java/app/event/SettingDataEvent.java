package app.event;

/**
 * The settings screen finished loading its data; passed to every settings page.
 */
public class SettingDataEvent {
    /** The loaded value handed over by the screen's loader. */
    private final int value;

    public SettingDataEvent(int value) {
        this.value = value;
    }
}
