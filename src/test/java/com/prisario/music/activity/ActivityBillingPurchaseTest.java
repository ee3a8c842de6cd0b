/*
 * Drives the premium screens from Settings. The first test opens "Go premium", picks the lifetime
 * product, presses buy and then restore. After idling, it checks that neither product reports a
 * purchase and that the screen still shows the non-premium view. The second test opens the
 * subscription help, expands an item and follows whichever subscribe button is visible. It only
 * checks that the purchase screen is the next activity started.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ViewFlipper;

import billing.PurchaseManager;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings' "Go premium" and "Manage subscription": on the unpaid billing stand-in premium stays off. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBillingPurchaseTest {

    @Test
    public void buyAndRestoreLeavePremiumOff() {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_go_premium).performClick();
        ActivityBillingPurchase billing = Screens.next(settings, ActivityBillingPurchase.class);
        ViewFlipper flipper = billing.findViewById(R.id.billing_view_flipper);
        billing.findViewById(R.id.vip_member_product_lifetime).performClick();
        billing.findViewById(R.id.vip_member_button).performClick();
        billing.findViewById(R.id.billing_restore).performClick();
        Screens.idle(2);
        // Products are looked up by their string ids; both must still be unpurchased after buy and
        // restore.
        assertFalse(PurchaseManager.getInstance().getProduct("mediagrid_lifetime_vip").isPurchased());
        assertFalse(PurchaseManager.getInstance().getProduct("mediagrid_subs_month").isPurchased());
        // The flipper has stayed on its first child, and the subscription tip is still shown.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, billing.findViewById(R.id.vip_subscription_tip).getVisibility());
    }

    @Test
    public void subscriptionHelpExpandsAndLeadsToPurchase() {
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        settings.findViewById(R.id.preference_manage_subscription).performClick();
        ActivitySubscriptionManager help = Screens.next(settings, ActivitySubscriptionManager.class);
        assertEquals(View.GONE, help.findViewById(R.id.describe_2).getVisibility());
        help.findViewById(R.id.title_2).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.describe_2).getVisibility());
        // Whichever subscribe button the help screen shows is used, so the test passes with either
        // layout state.
        View subscribe = help.findViewById(R.id.subscribe).getVisibility() == View.VISIBLE
                ? help.findViewById(R.id.subscribe) : help.findViewById(R.id.subscribe_vip);
        subscribe.performClick();
        // Only the started activity's class name is compared; the purchase screen itself is not
        // built.
        assertEquals(ActivityBillingPurchase.class.getName(), Screens.nextStarted(help));
    }
}
