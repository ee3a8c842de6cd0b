package com.prisario.video.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.dialog.builder.PermissionHelper;
import skin.SkinAttributes;

/**
 * The bar shown on Android 14+ when the user let the app see only some of the videos: a tap asks
 * again for access to all of them.
 */
public class VideoVisualPermissionTipView extends TextView implements View.OnClickListener {
    private static final int REQUEST_CODE = 12301;

    public VideoVisualPermissionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        refresh();
    }

    /** Shown only while access is limited to the videos the user picked. */
    public void refresh() {
        boolean partial = Build.VERSION.SDK_INT >= 34
                && PermissionHelper.hasPermissions(getContext(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                && !PermissionHelper.hasPermissions(getContext(), Manifest.permission.READ_MEDIA_VIDEO);
        setVisibility(partial ? View.VISIBLE : View.GONE);
    }

    /** The host passes on permission results; the answer to this bar's request refreshes it. */
    public void onPermissionResult(int requestCode) {
        if (requestCode == REQUEST_CODE) {
            refresh();
        }
    }

    public void applySkin(SkinAttributes skin) {
        setTextColor(skin.getAccentColor());
    }

    @Override
    public void onClick(View v) {
        if (getContext() instanceof Activity && Build.VERSION.SDK_INT >= 34) {
            ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, REQUEST_CODE);
        }
    }
}
