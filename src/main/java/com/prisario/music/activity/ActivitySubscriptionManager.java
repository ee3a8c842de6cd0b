/*
 * Screen for managing subscriptions with three expandable help sections and a subscribe button.
 * Each title's selected state decides whether its description is shown, and toggleDescribe applies
 * that state to the description. UiHelper.enabled chooses which of two subscribe views appears,
 * and both open the purchase screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.billing.UiHelper;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import util.ActivityLauncher;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

import app.theme.ThemeManager;

public class ActivitySubscriptionManager extends BaseActivity implements View.OnClickListener {

    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView describe1;
    private TextView describe2;
    private TextView describe3;
    private View subscribeView;
    private View subscribeVipView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySubscriptionManager.class);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        subscribeView = rootView.findViewById(R.id.subscribe);
        subscribeVipView = rootView.findViewById(R.id.subscribe_vip);
        // Pressed-state background in the theme color with a translucent white overlay and 4dp
        // corners, applied only to the regular subscribe view.
        Drawable drawable = DrawableUtils.createSelector(ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 0x26FFFFFF,
                DensityUtils.dp2px(this, 4.0f));
        ViewUtil.setBackground(subscribeView, drawable);

        subscribeView.setOnClickListener(this);
        subscribeVipView.setOnClickListener(this);

        title1 = rootView.findViewById(R.id.title_1);
        title2 = rootView.findViewById(R.id.title_2);
        title3 = rootView.findViewById(R.id.title_3);
        describe1 = rootView.findViewById(R.id.describe_1);
        describe2 = rootView.findViewById(R.id.describe_2);
        describe3 = rootView.findViewById(R.id.describe_3);
        // The second description is built from HTML, and LinkMovementMethod makes its links
        // respond to taps.
        describe2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describe2.setMovementMethod(LinkMovementMethod.getInstance());
        // The third description has the feedback address from UiHelper inserted into its format
        // string.
        describe3.setText(getString(R.string.manage_subscription_describe_3, UiHelper.getFeedbackEmail()));
        // Only the first section starts expanded; calling toggleDescribe on all three makes the
        // initial visibility match each title's state.
        title1.setSelected(true);
        toggleDescribe(title1, describe1);
        toggleDescribe(title2, describe2);
        toggleDescribe(title3, describe3);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);

        // Exactly one of the two subscribe views is visible: the VIP one when UiHelper.enabled is
        // false, the regular one otherwise.
        if (!UiHelper.enabled) {
            subscribeView.setVisibility(View.GONE);
            subscribeVipView.setVisibility(View.VISIBLE);
        } else {
            subscribeView.setVisibility(View.VISIBLE);
            subscribeVipView.setVisibility(View.GONE);
        }
    }

    private void toggleDescribe(TextView title, TextView describe) {
        // A description is gone whenever its title is not selected.
        ViewUtil.setGone(describe, !title.isSelected());
    }

    @Override
    public void onClick(View v) {
        // A title tap flips its selection and re-syncs only its own description, so several
        // sections can be open at once.
        if (v == title1) {
            title1.setSelected(!title1.isSelected());
            toggleDescribe(title1, describe1);
        } else if (v == title2) {
            title2.setSelected(!title2.isSelected());
            toggleDescribe(title2, describe2);
        } else if (v == title3) {
            title3.setSelected(!title3.isSelected());
            toggleDescribe(title3, describe3);
        } else if (v == subscribeView || v == subscribeVipView) {
            ActivityBillingPurchase.start(this);
        }
    }
}
