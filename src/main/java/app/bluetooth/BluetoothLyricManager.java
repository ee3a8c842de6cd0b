package app.bluetooth;

import app.dialog.builder.MusicPreferences;

/**
 * Bluetooth lyrics: when on, the current lyric line is sent to Bluetooth devices (car displays)
 * in place of the song title.
 */
public class BluetoothLyricManager {
    private static final BluetoothLyricManager INSTANCE = new BluetoothLyricManager();

    public static BluetoothLyricManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().putBoolean("bluetooth_lyric", enabled);
    }
}
