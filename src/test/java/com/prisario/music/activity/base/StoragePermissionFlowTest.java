package com.prisario.music.activity.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The storage/media permission flow every music screen inherits from BMusicActivity: one request
 * under code 12306 when the screen starts without access, none while it is outstanding or once
 * granted, and the app closes when the user comes back from the settings page still without it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionFlowTest {

    /** The smallest real music screen: no layout of its own. */
    public static class PlainScreen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView(View rootView, Bundle savedInstanceState) {
        }
    }

    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_AUDIO};

    @Test
    public void asksOnceOnStartAndNotAgainOnceGranted() {
        ActivityController<PlainScreen> controller = Robolectric.buildActivity(PlainScreen.class).setup();
        PlainScreen screen = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(screen);

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(12306, request.requestCode);
        assertArrayEquals(MEDIA, request.requestedPermissions);

        // While that request is outstanding, coming back to the screen does not ask again.
        controller.pause().stop().restart().start().resume();
        assertSame(request, shadow.getLastRequestedPermission());

        // The user grants it: the flow is re-armed, but with access there is nothing to ask.
        Shadows.shadowOf(screen.getApplication()).grantPermissions(MEDIA);
        screen.onRequestPermissionsResult(12306, MEDIA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.hasStoragePermission());
        controller.pause().stop().restart().start().resume();
        assertSame(request, shadow.getLastRequestedPermission());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void backFromSettingsWithoutPermissionExits() {
        PlainScreen screen = Robolectric.buildActivity(PlainScreen.class).setup().get();

        screen.onActivityResult(12306, Activity.RESULT_CANCELED, null);

        assertTrue(screen.isFinishing());
    }
}
