package app.event;

/**
 * The Bluetooth connect permission was granted; the Bluetooth settings refresh their state.
 */
public class BluetoothConnectGrantedEvent {
}
