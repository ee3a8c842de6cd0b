/*
 * Shows the FAQ list and acts on the row callbacks that FaqAdapter reports through
 * FaqAdapter.FaqListener: a permission request, a music scan and the hidden folders screen. Each
 * callback runs only when ClickGuard.check() returns true. initView builds the toolbar, the
 * feedback button and the list. The adapter is created once and kept, and its rows are re-bound on
 * resume, after the permission is found granted, and on a theme change. applySkin styles views by
 * their tag string and passes any tag it does not handle to the base class.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.AlertDialog;
import dialog.DialogHelper;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import app.adapter.FaqAdapter;
import app.dialog.builder.DialogBuilders;
import app.dialog.builder.KeepAliveHelper;
import app.dialog.builder.ThemeUtil;
import app.ui.FaqItems;

import util.ActivityLauncher;
import util.ClickGuard;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ColorStateUtil;
import util.ToastUtil;

public class ActivityFaq extends BaseActivity implements FaqAdapter.FaqListener {
    /**
     * Created on the first initView and kept afterwards, so the FAQ items are loaded only once; it
     * stays null until then, which is why every refresh checks it.
     */
    private FaqAdapter adapter;

    public static void launch(Activity activity) {
        ActivityLauncher.start(activity, new Intent(activity, ActivityFaq.class));
    }

    /**
     * Explains the keep-alive permission. The positive button first closes every open dialog
     * through DialogHelper.dismissAll() and then asks KeepAliveHelper for the permission with
     * request code 12; a false return means the request could not be opened, and a toast reports
     * it. Only the positive button gets a listener here.
     */
    private void showAvoidStopDialog() {
        AlertDialog.Params params = DialogBuilders.create(this);
        params.title = getString(R.string.avoid_stop_title);
        params.message = getString(R.string.avoid_stop_content);
        params.positiveText = getString(R.string.grant_permission);
        params.negativeText = getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            DialogHelper.dismissAll();
            if (!KeepAliveHelper.requestPermission(ActivityFaq.this, 12)) {
                ToastUtil.show(ActivityFaq.this, R.string.open_permission_failed);
            }
        };
        AlertDialog.show(this, params);
    }

    @Override
    public void onPermissionRequest() {
        // The whole callback is skipped when ClickGuard.check() returns false, so a rejected tap
        // shows neither the dialog nor the toast.
        if (ClickGuard.check()) {
            // If the permission is not granted yet, explain it and ask for it; if it is already
            // granted, confirm with a toast and re-bind the rows.
            if (!KeepAliveHelper.isGranted(this)) {
                showAvoidStopDialog();
            } else {
                ToastUtil.show(this, R.string.succeed);
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setupSpace(rootView.findViewById(R.id.faq_status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.faq_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.faq_title);
        toolbar.setNavigationOnClickListener(v -> ActivityFaq.this.onBackPressed());
        rootView.findViewById(R.id.faq_send_feedback).setOnClickListener(v -> {
            Intent feedbackIntent = new Intent(ActivityFaq.this, ActivityFeedback.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With CLEAR_TOP and SINGLE_TOP, an ActivityFeedback already in the task is brought
            // back instead of being stacked again. finish() then drops this FAQ screen, so moving
            // between feedback and FAQ does not pile up screens.
            ActivityLauncher.start(ActivityFaq.this, feedbackIntent);
            ActivityFaq.this.finish();
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.faq_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Only the first initView call creates the adapter and loads FaqItems; later calls reuse
        // it and just attach it to the new RecyclerView.
        if (this.adapter == null) {
            this.adapter = new FaqAdapter(getLayoutInflater(), this, this);
            this.adapter.setItems(FaqItems.getFaqItems());
        }
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void onScanMusic() {
        // Opens the scan screen only when the click guard passes, passing false as the second
        // argument.
        if (ClickGuard.check()) {
            ScanMusicActivity.start(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-binds every row each time the screen returns to the front, so changes made while
        // another screen was on top show up.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        TextView textView;
        ImageView imageView;
        // Each handled branch returns true to mark the tag as done. Colours and radii are fixed
        // per dark or light skin, and several branches cast the view, so the tag must sit on a
        // view of the matching type.
        if ("faqCardBackground".equals(tag)) {
            view.setBackground(DrawableUtils.roundRect(DensityUtils.dp(view.getContext(), 10.0f), skinAttributes.isDark() ? 218103808 : 234881023));
            return true;
        } else if ("faqAnswerText".equals(tag)) {
            textView = (TextView) view;
            // Answer text uses the skin text colour at alpha 153 of 255, about 60% opacity.
            textView.setTextColor(ColorUtils.setAlphaComponent(skinAttributes.getTextColor(), 153));
            return true;
        } else if ("faqIcon".equals(tag)) {
            imageView = (ImageView) view;
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(skinAttributes.getTextColor()));
            return true;
        } else if ("faqHelpfulBtn".equals(tag)) {
            int radius = DensityUtils.dp(view.getContext(), 48.0f);
            // Ripple background with a 48dp corner radius; both of its colours switch on
            // skinAttributes.isDark().
            view.setBackground(DrawableUtils.createRippleBackground(skinAttributes.isDark() ? 218103808 : 452984831, skinAttributes.isDark() ? 436207616 : 872415231, (float) radius));
            return true;
        } else if ("faqOutlineBtn".equals(tag)) {
            // Stroke drawable 1.5dp wide in the accent colour, with the text also set to the
            // accent colour.
            view.setBackground(DrawableUtils.createStrokeDrawable(1000, DensityUtils.dp(view.getContext(), 1.5f), skinAttributes.getAccentColor(), skinAttributes.getDividerColor()));
            ((TextView) view).setTextColor(skinAttributes.getAccentColor());
            return true;
        } else if ("toolbar".equals(tag)) {
            ThemeUtil.applyToolbarTheme((Toolbar) view, skinAttributes, false, null);
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            // Selector built from an accent ripple and a round rect in the accent colour at alpha
            // 77 of 255. A radius of 1000 is far above any button height, so both ends come out
            // fully round.
            view.setBackground(ColorStateUtil.createSelector(DrawableUtils.createRippleBackground(skinAttributes.getAccentColor(), 872415231, 1000.0f), DrawableUtils.roundRect(1000.0f, ColorUtils.setAlphaComponent(skinAttributes.getAccentColor(), 77))));
            ((TextView) view).setTextColor(ColorStateUtil.createTextColor(-1, -2130706433));
            return true;
        } else if (!"itemTextColor".equals(tag) || !(view instanceof TextView)) {
            return super.applySkin(skinAttributes, tag, view);
        } else {
            textView = (TextView) view;
            textView.setTextColor(skinAttributes.getTextColor());
            return true;
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        // Re-binds the rows after the base class applies the new theme, so rows drawn with the old
        // skin are redrawn.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShowHiddenFolders() {
        // Opens the hidden folders screen only when the click guard passes.
        if (ClickGuard.check()) {
            ActivityHiddenFolders.launch(this);
        }
    }
}
