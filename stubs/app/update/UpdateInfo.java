/*
 * Stand-in for the update-check service (its answer): the service is not available, so every
 * answer says the installed version is the latest.
 */
package app.update;

public class UpdateInfo {
    private final boolean latest;

    public UpdateInfo(boolean latest) {
        this.latest = latest;
    }

    /** True when no newer version exists. */
    public boolean isLatest() {
        return latest;
    }
}
