/*
 * Collects a feedback report (the text, the selected tags and the picked attachments) in a
 * FeedbackManager and sends it from the submit button. The submit button starts disabled, and
 * inputWatcher enables it once the text holds at least five non-whitespace characters. Tags and
 * attachments live in the manager, and the tag views, the attachment list and the flipper are
 * refreshed from it. onActivityResult passes picker results to pickListener and, for results that
 * handleLogResult accepts, shows a completion dialog. The manager and the attachment adapter are
 * created once and survive onOrientationChanged, which rebuilds the views and runs initView again.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import task.TaskQueue;

import adapter.AttachmentAdapter;
import app.billing.UiHelper;
import app.dialog.FeedbackCompletedDialog;
import helper.FeedbackManager;
import app.dialog.builder.ThemeUtil;
import listener.ItemClickListener;

import util.AttachmentPicker;
import util.ActivityLauncher;
import util.ClickGuard;
import util.ColorStateUtil;
import util.DebugConfig;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.StatusBarUtil;
import util.ViewUtil;

public class ActivityFeedback extends BaseActivity {
    private RecyclerView attachmentList;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Created only on the first initView, so tags and attachments survive rebuilt views.
     */
    private FeedbackManager feedbackManager;
    private ViewGroup tagContainer;
    private EditText inputEdit;
    private TextView submitButton;
    /**
     * Child 0 is shown when there are no attachments and child 1 when there are any.
     */
    private ViewFlipper attachmentFlipper;
    private final AttachmentPicker.Callback pickListener = new AttachmentPicker.Callback() {
        @Override
        public void onPicked(Object picked) {
            addAttachment((Uri) picked);
        }

        // Appends the picked uri, re-sets the whole list on the adapter and scrolls to its last
        // position. The flipper then always lands on child 1, because the list has just gained an
        // entry.
        public void addAttachment(Uri uri) {
            feedbackManager.getAttachments().add(uri);
            attachmentAdapter.setItems(feedbackManager.getAttachments());
            attachmentList.scrollToPosition(attachmentAdapter.getItemCount() - 1);
            attachmentFlipper.setDisplayedChild(!feedbackManager.getAttachments().isEmpty() ? 1 : 0);
        }
    };
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts only non-whitespace characters. For example, "a b c d" counts 4 and leaves
            // submit disabled, "hello" counts 5 and enables it, and spaces alone never enable it.
            int length = countNonWhitespace(s);
            submitButton.setEnabled(length >= 5);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public int countNonWhitespace(CharSequence s) {
            if (s == null) {
                // Null text counts as zero, which keeps submit disabled.
                return 0;
            }
            int length = 0;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    length ++;
                }
            }
            return length;
        }
    };
    /**
     * Handles two kinds of rows. The row whose uri equals AttachmentAdapter.addItemUri opens the
     * picker, guarded against repeated taps. Any other row is removed from the manager's
     * attachments, then the list and the flipper are refreshed, and the flipper returns to child 0
     * once the last attachment is gone.
     */
    private final ItemClickListener removeListener = new ItemClickListener() {
        public void handleItemClick(Uri uri, View view, int position) {
            if (AttachmentAdapter.addItemUri.equals(uri)) {
                if (ClickGuard.check()) {
                    feedbackManager.openPicker();
                }
            } else {
                feedbackManager.getAttachments().remove(uri);
                attachmentAdapter.setItems(feedbackManager.getAttachments());
                attachmentFlipper.setDisplayedChild(!feedbackManager.getAttachments().isEmpty() ? 1 : 0);
            }
        }

        @Override
        public void onItemClick(Object item, View view, int position) {
            handleItemClick((Uri) item, view, position);
        }
    };

    /**
     * Reads the input through EditTextStyle.getText with true, stores it in the manager and sends.
     * Tags and attachments were already stored in the manager as the user chose them.
     */
    private void submitFeedback() {
        String content = EditTextStyle.getText(inputEdit, true);
        feedbackManager.setContent(content);
        feedbackManager.send();
    }

    public static void launch(Activity activity) {
        ActivityLauncher.start(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setupSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.feedback);
        toolbar.setNavigationOnClickListener(v -> ActivityFeedback.this.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_faq_entry);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.faq_menu_help) {
                ActivityFaq.launch(ActivityFeedback.this);
                return true;
            }
            return false;
        });
        // Built only once with the app name, version, file provider name and feedback email, so
        // later initView calls reuse it together with its tags and attachments.
        if (this.feedbackManager == null) {
            this.feedbackManager = new FeedbackManager(this).setAppName(getString(R.string.music_player))
                    .setAppVersion("5.3.8").setFileProvider(getString(R.string.file_provider_name))
                    .setEmail(UiHelper.getFeedbackEmail());
        }
        tagContainer = rootView.findViewById(R.id.feedback_tags);
        // Every child of the tag container is cast to TextView, and its text serves as the tag
        // key. A tap toggles the view's selected state and adds or removes that text in the
        // manager's tags. The initial selected state is read back from the manager, so rebuilt
        // views keep earlier choices.
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            TextView tagView = (TextView) tagContainer.getChildAt(i);
            String tagText = tagView.getText().toString();
            tagView.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    feedbackManager.getTags().add(tagText);
                } else {
                    feedbackManager.getTags().remove(tagText);
                }
            });
            tagView.setSelected(feedbackManager.getTags().contains(tagText));
        }
        this.submitButton = rootView.findViewById(R.id.feedback_submit);
        // Starts disabled; only inputWatcher turns it on, once the text has changed.
        this.submitButton.setEnabled(false);
        this.submitButton.setOnClickListener(v -> {
            ActivityFeedback.this.submitFeedback();
        });
        this.inputEdit = rootView.findViewById(R.id.feedback_input);
        this.inputEdit.addTextChangedListener(this.inputWatcher);
        this.attachmentFlipper = rootView.findViewById(R.id.feedback_attachment_flipper);
        this.attachmentList = rootView.findViewById(R.id.feedback_attachment_recycler);
        this.attachmentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Kept across rebuilds like the manager. The first creation starts it with no items and
        // wires removeListener for the remove and add rows.
        if (this.attachmentAdapter == null) {
            this.attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            this.attachmentAdapter.setItems(null);
            this.attachmentAdapter.setItemClickListener(this.removeListener);
        }
        this.attachmentList.setAdapter(this.attachmentAdapter);
        // Shows the list when the retained manager already holds attachments, which matters after
        // a rebuild.
        this.attachmentFlipper.setDisplayedChild(!this.feedbackManager.getAttachments().isEmpty() ? 1 : 0);
        rootView.findViewById(R.id.feedback_attachment_upload).setOnClickListener(v -> {
            ActivityFeedback.this.feedbackManager.openPicker();
        });
        ScrollView scrollView = rootView.findViewById(R.id.feedback_scroll_view);
        // Sets a floor of four text heights, so 16px text gives a 64px minimum. The layout step
        // below may raise this minimum but never lowers it.
        this.inputEdit.setMinimumHeight((int) (this.inputEdit.getTextSize() * 4.0f));
        // Scroll to the bottom if the content overflows, else grow the input to fill the free space
        ViewUtil.postLayout(scrollView, () -> {
            // Reads measured heights, so it relies on running after layout. For example, content
            // of 1200px in a 1000px scroll view gives an overflow of 200, so the view scrolls down
            // 200px and stops. Content of 800px gives -200; with a 300px input and 32dp = 64px at
            // density 2, the new height is 200 + 300 - 64 = 436, which replaces the minimum only
            // if it is larger.
            int overflow = scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
            if (overflow > 0) {
                scrollView.scrollTo(0, overflow);
                return;
            }
            int minHeight = inputEdit.getMinimumHeight();
            int newHeight = -overflow + inputEdit.getHeight() - DensityUtils.dp(scrollView.getContext(), 32.0f);
            if (newHeight > minHeight) {
                inputEdit.setMinimumHeight(newHeight);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result only when DebugConfig.enabled is set.
        if (DebugConfig.enabled) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        // Picker results are tried first, and the method stops here when one is handled. Otherwise
        // handleLogResult gets the result, and a true return posts the completion dialog as a
        // named task instead of showing it at once. Results that neither accepts go to the base
        // class.
        if (this.feedbackManager.handlePickResult(requestCode, resultCode, data, this.pickListener)) {
            return;
        }
        if (this.feedbackManager.handleLogResult(requestCode, resultCode, data)) {
            postTask(new TaskQueue.NamedRunnable("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackCompletedDialog.newInstance().show(ActivityFeedback.this.getSupportFragmentManager(), null);
                }
            }, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // activityBackgroundColor is handled only for dark skins; for light skins it falls through
        // to the base class at the end.
        if ("activityBackgroundColor".equals(tag) && skinAttributes.isDark()) {
            view.setBackgroundColor(0xfff8f8f8);
            return true;
        }
        if ("toolbar".equals(tag)) {
            ThemeUtil.applyToolbarStyle((Toolbar) view, skinAttributes, false, null);
            return true;
        }
        if ("tagItemText".equals(tag)) {
            int textColor = skinAttributes.getTextColor();
            int accentColor = skinAttributes.getAccentColor();
            ((TextView) view).setTextColor(ColorStateUtil.createColorStateList(textColor, accentColor));
            float cornerRadius = (float) DensityUtils.dp(view.getContext(), 10.0f);
            int normalBg = skinAttributes.isDark() ? 218103808 : 452984831;
            int borderColor = skinAttributes.isDark() ? 637534208 : 872415231;
            Drawable unselectedDrawable = DrawableUtils.createRippleBackground(normalBg, borderColor, cornerRadius);
            GradientDrawable selectedDrawable = new GradientDrawable();
            selectedDrawable.setCornerRadius(cornerRadius);
            selectedDrawable.setColor(normalBg);
            selectedDrawable.setStroke(DensityUtils.dp(view.getContext(), 1.5f), skinAttributes.getAccentColor());
            view.setBackground(ColorStateUtil.createSelectedDrawable(unselectedDrawable, selectedDrawable, null));
            return true;
        }
        if ("editBackground".equals(tag)) {
            float cornerRadius = (float) DensityUtils.dp(view.getContext(), 10.0f);
            // Clickable views get a ripple and other views a static rounded rect, both with 10dp
            // corners.
            if (view.isClickable()) {
                int normalColor = skinAttributes.isDark() ? -1 : 452984831;
                int pressedColor = skinAttributes.isDark() ? 436207616 : 452984831;
                view.setBackground(DrawableUtils.createRippleBackground(normalColor, pressedColor, cornerRadius));
            } else {
                view.setBackground(DrawableUtils.roundRect(cornerRadius, skinAttributes.isDark() ? -1 : 452984831));
            }
            return true;
        }
        if ("inputEdit".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(skinAttributes.getTextColor());
            // Hint and selection highlight use alpha 77 of 255, about 30% opacity, over the text
            // and accent colours.
            int textColorWithAlpha = ColorUtils.setAlphaComponent(skinAttributes.getTextColor(), 77);
            editText.setHintTextColor(textColorWithAlpha);
            int highlightWithAlpha = ColorUtils.setAlphaComponent(skinAttributes.getAccentColor(), 77);
            editText.setHighlightColor(highlightWithAlpha);
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            TextView textView = (TextView) view;
            int pressedColor = 872415231;
            // Accent colour at alpha 128 of 255, about half opacity, used for the round rect in
            // the selector below.
            int disabledBorderColor = ColorUtils.setAlphaComponent(skinAttributes.getAccentColor(), 128);
            view.setBackground(ColorStateUtil.createSelector(DrawableUtils.createRippleBackground(skinAttributes.getAccentColor(), pressedColor, 1000.0f), DrawableUtils.roundRect(1000.0f, disabledBorderColor)));
            textView.setTextColor(ColorStateUtil.createTextColor(-1, -2130706433));
            return true;
        }
        // Any tag not handled above, including activityBackgroundColor on a light skin, goes to
        // the base class.
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    protected void onOrientationChanged(boolean showContent) {
        super.onOrientationChanged(showContent);
        // Detaches the retained attachment adapter from the old list before initView attaches it
        // to the new one.
        this.attachmentList.setAdapter(null);
        // Keeps the typed text, because the rebuilt views come from the layout again.
        Editable inputText = this.inputEdit.getText();
        setContentView(createContentView()); initView(rootView, new Bundle());
        // Setting the text after initView has added inputWatcher to the new EditText lets the
        // watcher re-enable submit for text that already qualified; initView itself always leaves
        // submit disabled.
        this.inputEdit.setText(inputText);
    }
}
