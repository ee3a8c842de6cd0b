/*
 * Shows a VIP purchase screen offering a lifetime product and a monthly product as a single-choice
 * group, with each card view tagged by its product id. A view flipper switches between the offer
 * page and a purchased page. initView first tags the views and pushes each product's current data
 * through billingListener. It then refreshes the products and registers the listener, which
 * onDestroy removes again. Listener flags decide whether a card is redrawn or the purchase state
 * is rechecked, and the buttons open the policy pages, restore purchases or buy the selected
 * product.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import billing.ProductInfo;
import billing.PurchaseListener;
import billing.PurchaseManager;

import com.prisario.music.activity.base.BaseActivity;

import util.CornerUtils;
import util.TextUnderlineUtils;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.PolicyOpener;

import skin.SkinAttributes;

import java.util.List;

import selector.ProductGroupManager;
import selector.ProductSelectCallback;
import selector.ProductViewCallback;

import util.ActivityLauncher;
import app.util.BillingUtils;
import util.DebugConfig;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityBillingPurchase extends BaseActivity {
    /**
     * Order matters here. Index 0 is lifetime and index 1 is monthly, which matches the order the
     * views are given to productGroup, so a selected index maps directly to an id.
     */
    private static final String[] PRODUCT_IDS = {"mediagrid_lifetime_vip", "mediagrid_subs_month"};
    private ViewFlipper viewFlipper;
    private ProductGroupManager productGroup;
    private TextView buyButton;
    private View subscriptionTip;
    /**
     * The selected card shows its discount badge fully opaque. Unselected cards keep the badge in
     * the layout but make it transparent.
     */
    private final ProductViewCallback productViewListener = new ProductViewCallback() {

        @Override
        public void onBindView(View view, boolean select) {
            ViewUtil.setActivated(view, select);
            view.findViewById(R.id.vip_product_discount).setAlpha(select ? 1.0F : 0.0F);
        }
    };

    /**
     * Selecting the monthly product (index 1) hides the subscription tip, and any other index
     * shows it. It always returns true.
     */
    private final ProductSelectCallback productSelectListener = new ProductSelectCallback() {
        @Override
        public boolean onSelected(View view, int newIndex) {
            ViewUtil.setVisible(subscriptionTip, newIndex != 1);
            return true;
        }
    };


    /**
     * Linear search over the group's views by tag. It returns null when no view carries the id,
     * and callers then skip the update.
     */
    private View findProductView(String id) {
        for (View view : (List<View>) productGroup.getViews()) {
            if (id.equals(view.getTag())) {
                return view;
            }
        }
        return null;
    }

    public static void start(Context context) {
        ActivityLauncher.startActivity(context, new Intent(context, ActivityBillingPurchase.class));
    }

    /**
     * Flag 1 redraws the card for the product and flag 2 rechecks the purchase state. A single
     * flag value can trigger both.
     */
    private final PurchaseListener billingListener = (flag, product) -> {
        if (BillingUtils.hasFlag(flag, 1)) {
            updateProductView(product);
        }
        if (BillingUtils.hasFlag(flag, 2)) {
            updatePurchaseState(product);
        }
    };

    /**
     * Returns early for unknown products. A card that is not enabled shows a spinner instead of
     * its content. Once enabled, it shows its price as "price/period". The monthly card shows the
     * original price and badge only when its discount type is non-zero. The lifetime card always
     * shows them and also selects itself if nothing is selected yet, which makes it the default
     * choice.
     */
    private void updateProductView(ProductInfo product) {
        View productView = findProductView(product.getId());
        if (productView == null) {
            return;
        }
        boolean isEnabled = product.isEnabled();
        productView.setEnabled(isEnabled);
        View productContent = productView.findViewById(R.id.vip_product_content);
        ProgressBar progressBar = productView.findViewById(R.id.vip_product_progress);
        View discountLayout = productView.findViewById(R.id.vip_product_discount);
        CornerUtils.setCornerRadius(discountLayout, DensityUtils.dpToPx(this, 6.0F));
        if (isEnabled) {
            progressBar.setVisibility(View.INVISIBLE);
            productContent.setVisibility(View.VISIBLE);
            TextView productPriceView = productView.findViewById(R.id.vip_product_price);
            TextView originPriceView = productView.findViewById(R.id.vip_product_price_original);
            StringBuilder price = new StringBuilder();
            price.append(product.getPrice()).append("/");
            if ("mediagrid_subs_month".equals(product.getId())) {
                price.append(getString(R.string.vip_member_monthly));
                if (product.getDiscountType() == 0) {
                    originPriceView.setVisibility(View.GONE);
                    discountLayout.setVisibility(View.GONE);
                } else {
                    originPriceView.setText(product.getOriginalPrice());
                    originPriceView.setVisibility(View.VISIBLE);
                    discountLayout.setVisibility(View.VISIBLE);
                }
            } else if ("mediagrid_lifetime_vip".equals(product.getId())) {
                price.append(getString(R.string.vip_member_lifetime));
                // The "original" price for the lifetime product is derived from its own price
                // through getPriceByMultiple with a factor of 2.0.
                originPriceView.setText(product.getPriceByMultiple(2.0));
                originPriceView.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
                if (productGroup.getSelectedIndex() == -1) {
                    productGroup.setSelectedIndex(0);
                }
            }
            productPriceView.setText(price.toString());
            TextUnderlineUtils.setUnderline(originPriceView, true);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            productContent.setVisibility(View.INVISIBLE);
            // While loading, the lifetime badge keeps its space (INVISIBLE) so the card does not
            // change size, while the monthly badge is removed (GONE).
            discountLayout.setVisibility(productView.getId() == R.id.vip_member_product_lifetime ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * Re-reads both products from PurchaseManager, whichever one changed. Owning either product
     * shows flipper page 1. Otherwise page 0 is shown with the subscription tip visible. Nothing
     * changes if either card view is missing.
     */
    private void updatePurchaseState(ProductInfo product) {
        View monthProductView = findProductView("mediagrid_subs_month");
        View lifetimeProductView = findProductView("mediagrid_lifetime_vip");
        if (monthProductView == null || lifetimeProductView == null) {
            return;
        }
        ProductInfo monthlyProduct = PurchaseManager.getInstance().getProduct("mediagrid_subs_month");
        ProductInfo lifetimeProduct = PurchaseManager.getInstance().getProduct("mediagrid_lifetime_vip");
        boolean monthlyPurchased = monthlyProduct.isPurchased();
        boolean lifetimePurchased = lifetimeProduct.isPurchased();
        if (DebugConfig.enabled) {
            Log.e("ActivityBillingPurchase", "setProductPurchaseState monthlyPurchased:" + monthlyPurchased + " lifetimePurchased:" + lifetimePurchased);
        }
        if (monthlyPurchased || lifetimePurchased) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
            ViewUtil.setVisible(subscriptionTip, true);
        }
    }

    @Override
    protected boolean isPlainItem(SkinAttributes attributes) {
        return false;
    }

    @Override
    protected boolean isHighlighted(SkinAttributes attributes) {
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        viewFlipper = findViewById(R.id.billing_view_flipper);
        buyButton = findViewById(R.id.vip_member_button);
        buyButton.setOnClickListener(clickListener);
        subscriptionTip = findViewById(R.id.vip_subscription_tip);
        productGroup = new ProductGroupManager(productViewListener);
        // -1 means nothing is selected, and the buy button does nothing until updateProductView
        // selects the enabled lifetime card.
        productGroup.setSelectedIndex(-1);
        View monthlyProductView = findViewById(R.id.vip_member_product_monthly);
        // The monthly badge starts hidden, and updateProductView shows it only when a discount
        // applies.
        monthlyProductView.findViewById(R.id.vip_product_discount).setVisibility(View.GONE);
        productGroup.setViews(new View[]{findViewById(R.id.vip_member_product_lifetime), monthlyProductView});
        // Tags each view with the product id at the same index, which findProductView relies on.
        for (int index = 0; index < productGroup.getViews().size(); index++) {
            ((View) productGroup.getViews().get(index)).setTag(PRODUCT_IDS[index]);
        }
        productGroup.setSelectCallback(productSelectListener);

        findViewById(R.id.billing_back).setOnClickListener(clickListener);
        findViewById(R.id.billing_restore).setOnClickListener(clickListener);
        TextView termsTextView = findViewById(R.id.term_of_us_text);
        TextUnderlineUtils.setUnderlineClickable(termsTextView, true);
        termsTextView.setOnClickListener(clickListener);
        TextView privacyPolicyTextView = findViewById(R.id.privacy_policy_text);
        TextUnderlineUtils.setUnderlineClickable(privacyPolicyTextView, true);
        privacyPolicyTextView.setOnClickListener(clickListener);
        // Each product is first passed through the listener with flag 3 using the manager's
        // current data. This fills the cards before the refresh and before the listener is
        // registered below.
        for (String productId : PRODUCT_IDS) {
            billingListener.onPurchaseChanged(3, PurchaseManager.getInstance().getProduct(productId));
        }
        PurchaseManager.getInstance().refreshProducts();
        PurchaseManager.getInstance().getPurchaseListeners().addListener(billingListener);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billing_purchase;
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the shared manager from calling back into a destroyed activity.
        PurchaseManager.getInstance().getPurchaseListeners().removeListener(billingListener);
        super.onDestroy();
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object key, View view) {
        // Only the "progressBar" key is handled here. Its indeterminate drawable is tinted when
        // one exists, and the key is reported as handled either way.
        if ("progressBar".equals(key)) {
            ProgressBar progressBar = (ProgressBar) view;
            Drawable drawable = progressBar.getIndeterminateDrawable();
            if (drawable != null) {
                progressBar.setIndeterminateDrawable(DrawableUtils.tint(drawable, 0xFFFFB019));
            }
            return true;
        }
        return super.applySkin(attributes, key, view);
    }

    @Override
    protected void initWindow(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(this, false, 0, true, false, 0);
    }

    /**
     * One listener serves all the buttons and dispatches on the view id.
     */
    private final View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.billing_back) {
            onBackPressed();
        } else if (id == R.id.billing_restore) {
            PolicyOpener.restorePurchase();
        } else if (id == R.id.term_of_us_text) {
            PolicyOpener.openPolicy(ActivityBillingPurchase.this, R.string.vip_member_terms, "Terms.html", "Terms_cn.html",
                    "https://apppolicy.example/music/Terms.html",
                    "https://apppolicy.example/music/Terms_cn.html");
        } else if (id == R.id.privacy_policy_text) {
            PolicyOpener.openPolicy(ActivityBillingPurchase.this, R.string.privacy_policy_title, "AppPrivacy.html", "AppPrivacy_cn.html",
                    "https://apppolicy.example/music/AppPrivacy.html",
                    "https://apppolicy.example/music/AppPrivacy_cn.html");
        } else if (id == R.id.vip_member_button) {
            // A purchase starts only when a product is selected, and the index picks its id from
            // PRODUCT_IDS.
            int selectedIndex = productGroup.getSelectedIndex();
            if (selectedIndex != -1) {
                PolicyOpener.purchaseProduct(this, PRODUCT_IDS[selectedIndex]);
            }
        }
    };
}
