package app.floatwindow;

/**
 * A special permission a feature needs: state 0 when it is not needed or already granted, 1 when
 * it is missing; flags tell how it is granted (2: through the "display over other apps" page).
 */
public class PermissionInfo {
    private final String name;
    private final int state;
    private final int flags;

    public PermissionInfo(String name, int state, int flags) {
        this.name = name;
        this.state = state;
        this.flags = flags;
    }

    /** The permission's name as the system settings show it; null when there is none. */
    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public int getFlags() {
        return flags;
    }
}
