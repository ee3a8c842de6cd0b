package app.dialog.builder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import billing.PurchaseManager;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/**
 * Opens the terms and privacy policy pages, and hands purchase and restore requests to
 * PurchaseManager (which alone decides whether anything is paid).
 */
public class PolicyOpener {

    /** Asks the store for earlier purchases; listeners hear the outcome. */
    public static void restorePurchase() {
        PurchaseManager.getInstance().restorePurchases();
    }

    /** Starts buying productId; tells the user when the store can't take the order. */
    public static void purchaseProduct(Activity activity, String productId) {
        if (!PurchaseManager.getInstance().purchase(activity, productId)) {
            ToastUtil.show(activity, R.string.billing_unavailable);
        }
    }

    /**
     * Opens the online page in a browser (the _cn one for Chinese), titled titleRes in the chooser.
     * The bundled copies (assetName, assetNameCn) are not shipped, so only the URLs are used.
     */
    public static void openPolicy(Activity activity, int titleRes, String assetName, String assetNameCn,
                                  String url, String urlCn) {
        boolean chinese = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chinese ? urlCn : url));
        activity.startActivity(Intent.createChooser(intent, activity.getString(titleRes)));
    }
}
