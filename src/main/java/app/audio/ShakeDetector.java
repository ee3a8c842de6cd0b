package app.audio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lb.library.AppManager;

import app.dialog.builder.MusicPreferences;

/**
 * Shake to skip: listens to the accelerometer while enabled and moves to the next song when the
 * phone is shaken during playback. The level (0..1, MusicPreferences.getShakeLevel) is the
 * sensitivity: a higher level needs a weaker shake.
 */
public class ShakeDetector implements SensorEventListener {
    private static final ShakeDetector INSTANCE = new ShakeDetector();
    /** Shakes closer together than this count once. */
    private static final long MIN_INTERVAL = 1000;
    private boolean enabled;
    private float threshold;
    private long lastShake;

    public static ShakeDetector getInstance() {
        return INSTANCE;
    }

    private ShakeDetector() {
        setLevel(MusicPreferences.getInstance().getShakeLevel());
    }

    /** Starts or stops listening to the accelerometer. */
    public void setEnabled(boolean enabled) {
        Context context = AppManager.getInstance().getContext();
        SensorManager manager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null || this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        } else {
            manager.unregisterListener(this);
        }
    }

    /** Level 0 needs 2.7 g, level 1 only 1.3 g. */
    public void setLevel(float level) {
        threshold = 2.7f - 1.4f * level;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (Math.sqrt(gx * gx + gy * gy + gz * gz) > threshold && now - lastShake > MIN_INTERVAL) {
            lastShake = now;
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().playNext();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
