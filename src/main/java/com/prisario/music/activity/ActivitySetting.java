/*
 * Hosts the settings screen. SettingsPages does the per-preference work, and the activity forwards
 * lifecycle calls, theme changes and every event to it. The toolbar's app-wall item and the
 * hot-app preference follow UiHelper.enabled whenever a SidebarRefreshEvent arrives. The scroll
 * position survives recreation as a fraction of the content height. The Bluetooth permission flow
 * under request code 11 either posts a BluetoothConnectGrantedEvent or shows a dialog asking the
 * user to grant it again.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import dialog.MessageDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.permission.PermissionSettingsDialog;

import java.util.List;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.DialogBuilders;

import app.preferences.PlaybackPreferenceController;
import app.preferences.SettingsPages;

import app.billing.UiHelper;

import data.MusicDataManager;

import permission.PermissionRequester;

import app.event.BluetoothConnectGrantedEvent;
import app.event.SettingDataEvent;
import app.event.SidebarRefreshEvent;

import skin.SkinAttributes;

import util.StatusBarUtil;

public class ActivitySetting extends BaseActivity {
    private ScrollView scrollView;
    private MenuItem appWallMenuItem;
    private SettingsPages helper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown; helper is only assigned in initView.
        helper.onDestroy();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        appWallMenuItem = toolbar.getMenu().findItem(R.id.menu_appwall);
        // Created before the first onEvent call below, since onEvent passes every message to
        // helper.
        helper = new SettingsPages(this);
        scrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
        if (savedInstanceState != null) {
            final float scrollPercent = savedInstanceState.getFloat("scrollPercent", 0.0f);
            // Posted so it runs after layout, when the heights are known. The saved value is
            // (scrollY + height) / childHeight, so childHeight * percent - height recovers
            // scrollY. With height 1000 and content 3200, a saved 0.5 restores 3200 * 0.5 - 1000 =
            // 600.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int height = scrollView.getHeight();
                    int childHeight = scrollView.getChildAt(0).getHeight();
                    scrollView.scrollTo(0, (int) (childHeight * scrollPercent - height));
                }
            });
        }
        // Applies the first visibility of the app-wall item and hot-app preference through the
        // same path as later refresh events.
        onEvent(new SidebarRefreshEvent());
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the data each time the activity returns from being stopped, then lets the helper
        // refresh.
        loadData();
        helper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        // Every message goes to the helper, not only settings events. After that,
        // SidebarRefreshEvent also toggles the menu item and can hide the hot-app preference.
        helper.onSettingChanged(message);
        if (message instanceof SidebarRefreshEvent) {
            if (appWallMenuItem != null) {
                appWallMenuItem.setVisible(UiHelper.enabled);
            }
            if (!UiHelper.enabled) {
                findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (scrollView != null) {
            int absoluteScrollY = scrollView.getScrollY();
            int height = scrollView.getHeight();
            int childHeight = scrollView.getChildAt(0).getHeight();
            // Skipped when the content has no height yet, which avoids dividing by zero. Nothing
            // is saved, and a restore then uses the default fraction 0.
            if (childHeight > 0) {
                float scrollPercent = (absoluteScrollY + height) / (float) childHeight;
                outState.putFloat("scrollPercent", scrollPercent);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the permissions itself instead of reading resultCode. The grant event fires
        // whenever request 11 returns with the Bluetooth permissions held.
        if (requestCode == 11 && PermissionRequester.hasPermissions(this, PlaybackPreferenceController.BLUETOOTH_PERMISSIONS)) {
            onEvent(new BluetoothConnectGrantedEvent());
        }
    }

    @Override
    protected Object createDefaultItem(Object item) {
        return MusicDataManager.getInstance().getMusicCount(-15);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        helper.applyTheme(skinAttributes);
    }

    @Override
    protected void onTabChanged(Object old, Object now) {
        // Casts the new value to Integer and wraps it in a SettingDataEvent. It is sent through
        // onEvent so the helper receives it like any other message.
        onEvent(new SettingDataEvent((Integer) now));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 11) {
            // A grant callback can cover only part of the requested set. All Bluetooth permissions
            // are therefore checked again, and a partial grant is handled as a denial.
            if (PermissionRequester.hasPermissions(this, PlaybackPreferenceController.BLUETOOTH_PERMISSIONS)) {
                onEvent(new BluetoothConnectGrantedEvent());
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 11) {
            MessageDialog.Params alert = DialogBuilders.createParams(this);
            alert.message = getString(R.string.permission_bluetooth_connect_ask_again);
            PermissionSettingsDialog.PermissionDialogBuilder builder = new PermissionSettingsDialog.PermissionDialogBuilder(this);
            // The dialog carries the same request code, so a later result comes back through the
            // request-11 handling above.
            builder.setParams(alert).setRequestCode(requestCode).build().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu first so repeated calls don't stack duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_activity_setting, menu);
        return true;
    }
}
