package permission;

/**
 * Told whether the float-window permission was granted after a request.
 */
public interface FloatWindowPermissionCallback {
    void onResult(boolean granted);
}
