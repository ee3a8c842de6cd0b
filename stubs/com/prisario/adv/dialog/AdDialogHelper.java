package com.prisario.adv.dialog;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad dialog (an outside service that cannot be had here):
 * the original showed a full-screen ad while a long task ran. No ad is shown.
 */
public final class AdDialogHelper {

    private AdDialogHelper() {
    }

    public static void show(Context context) {
    }

    public static void dismiss() {
    }
}
