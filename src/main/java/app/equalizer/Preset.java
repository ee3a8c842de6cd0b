package app.equalizer;

/**
 * An equalizer preset of the platform equalizer; id -1 ({@link #NONE}) stands for no effect.
 */
public class Preset {
    public static final Preset NONE = new Preset(-1, "");

    private final int id;
    private final String name;

    public Preset(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
