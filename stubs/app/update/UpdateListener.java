/*
 * Stand-in for the update-check service (its listener): the service is not available, see
 * UpdateManager.
 */
package app.update;

/** Told what the update check found. */
public interface UpdateListener {
    void onUpdateInfo(UpdateInfo info);
}
