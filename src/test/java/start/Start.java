/*
 * Starts the app's launcher activity against a folder of audio files named on the command line,
 * then records what the first screen shows. The test skips itself unless the folder property is
 * given. It then grants audio read permission, points MediaStoreStandIn at the folder, registers
 * it and opens the activity named by the launch intent. After letting the main looper and the
 * background loading run, it draws the window into a PNG and prints the visible texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import media.MediaStoreStandIn;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: the launcher from the manifest's launcher intent, with the audio files of the
 * folder named by -Dmediastore.folder to find. Writes target/start.png and prints the screen's texts.
 * mvn test -Dtest=Start -Dmediastore.folder=/path/to/music
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String folder = System.getProperty(MediaStoreStandIn.FOLDER_PROPERTY);
        // Assume marks the test as skipped, not failed, when the property is missing.
        Assume.assumeTrue("give -D" + MediaStoreStandIn.FOLDER_PROPERTY + "=<folder of audio files>", folder != null);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the launcher finds the audio permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MediaStoreStandIn.setFolder(new File(folder));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent the package manager builds from the manifest, so
        // the test follows whichever activity the manifest marks as launcher.
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // The first start scans the folder and the lists load off the main thread.
        for (int i = 0; i < 100; i++) {
            // One hundred rounds of idling plus a 30 ms sleep give the background work about 3 s
            // of real time, and each round runs what it has posted to the main looper.
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: w360dp-h720dp at xhdpi (2 px per dp)
        // gives 720 × 1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates the target folder when it does not exist yet, since FileOutputStream will not
        // create it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        printTexts(screen);
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped along with all its
     * children, so hidden panels print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
