package subtitleevent;

/**
 * The subtitle look (colour, size, shown or hidden) changed in the settings.
 */
public class SubtitleSettingChangedEvent {

    public static SubtitleSettingChangedEvent create() {
        return new SubtitleSettingChangedEvent();
    }
}
