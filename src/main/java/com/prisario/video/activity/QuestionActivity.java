/*
 * Collects or checks the security question and answer used to recover the lock password. With
 * operation type 0, the user picks a preset question from a popup list or types their own, enters
 * an answer, and checkAndSave stores both through AppSettingsHelper. With type 1, the saved
 * question is shown read-only and the typed answer must equal the saved one. Success finishes with
 * RESULT_OK, which LockVerifyActivity uses to continue its chain; invalid input only shows a toast
 * and keeps the screen open.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import settings.AppSettingsHelper;

import skin.SkinAttributes;

import util.ColorStateUtil;
import util.DrawableUtils;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ToastUtil;

public class QuestionActivity extends VideoBaseActivity implements View.OnClickListener {

    private int operationType = 0;
    private PopupWindow popupWindow;
    private EditText questionEdit;
    private EditText answerEdit;
    /**
     * Preset questions from resources; the last entry stands for a custom question.
     */
    private String[] questions;
    private ArrayAdapter questionAdapter;

    public static void start(Activity activity, int operationType, int request) {
        Intent intent = new Intent(activity, QuestionActivity.class);
        intent.putExtra("key_operation_type", operationType);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Hides the keyboard first, then shows the list. The popup is built on the first call and
     * reused afterwards; its width is questionEdit's measured width at that moment and its height
     * is -2, the framework's wrap-content value. The window is dimmed to 0.8 while the popup shows
     * and set back to 1 when it is dismissed.
     */
    private void showQuestionPopup() {
        KeyboardUtil.hideKeyboard(questionEdit, this);
        if (popupWindow == null) {
            ListView listView = new ListView(this);
            questionAdapter = new ArrayAdapter(this, R.layout.video_activity_question_item, questions);
            listView.setAdapter(questionAdapter);
            listView.setDividerHeight(0);
            popupWindow = new PopupWindow(listView, questionEdit.getMeasuredWidth(), -2, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    // The last entry lets the user type a custom question
                    if (position != questionAdapter.getCount() - 1) {
                        // Choosing a preset copies its text into the question field.
                        questionEdit.setText((CharSequence) questionAdapter.getItem(position));
                    } else {
                        questionEdit.setText("");
                        questionEdit.requestFocus();
                        KeyboardUtil.showKeyboard(questionEdit, QuestionActivity.this);
                    }
                }
            });
        }
        setWindowAlpha(0.8F);
        popupWindow.showAsDropDown(questionEdit);
    }

    /**
     * Both fields are trimmed first, so input of only spaces counts as empty. In type 1 only the
     * answer is checked, and it must match the saved answer exactly, including case; a null saved
     * answer never matches. Operation types other than 0 and 1 do nothing here.
     */
    public void checkAndSave() {
        String question = questionEdit.getText().toString().trim();
        String answer = answerEdit.getText().toString().trim();
        if (operationType == 1) {
            String savedAnswer = AppSettingsHelper.getInstance().getAnswer();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.video_input_error);
                return;
            } else if (!answer.equals(savedAnswer)) {
                ToastUtil.show(this, R.string.video_secrecy_failed);
                return;
            } else {
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            }
        } else if (operationType == 0) {
            if (TextUtils.isEmpty(question)) {
                ToastUtil.show(this, R.string.video_input_error);
                return;
            } else if (TextUtils.isEmpty(answer)) {
                ToastUtil.show(this, R.string.video_input_error);
                return;
            } else {
                // The success toast is shown before saving, and the question and answer are stored
                // trimmed.
                ToastUtil.show(this, R.string.video_secrecy_successed);
                AppSettingsHelper.getInstance().setQuestion(question);
                AppSettingsHelper.getInstance().setAnswer(answer);
                setResult(RESULT_OK);
                AndroidUtil.end(this);
            }
        }
    }

    /**
     * Changes the alpha of this activity's whole window; it is used to dim the screen behind the
     * question popup.
     */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = alpha;
        window.setAttributes(attributes);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(QuestionActivity.this);
            }
        });
        ThemeUtil.applyTheme(toolbar);
        // The type has to be read before the title, tip and question field are set below.
        if (getIntent() != null) {
            operationType = getIntent().getIntExtra("key_operation_type", 0);
        }
        questions = getResources().getStringArray(R.array.video_secrecy_question_array);
        FrameLayout questionLayout = findViewById(R.id.question_more);
        questionLayout.setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        TextView tip = findViewById(R.id.secrecy_text);
        questionEdit = findViewById(R.id.question_edit);
        answerEdit = findViewById(R.id.answer_edit);
        if (operationType == 1) {
            toolbar.setTitle(R.string.video_secrecy_verify);
            tip.setText(R.string.video_secrecy_tip_1);
            // In verify mode the stored question is shown but cannot be edited or replaced, and
            // the preset picker is hidden.
            questionEdit.setText(AppSettingsHelper.getInstance().getQuestion());
            questionEdit.setEnabled(false);
            questionEdit.setFocusable(false);
            questionLayout.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(R.string.video_secrecy_setting);
            // Setup mode starts with a default question already filled in, so the user can enter
            // just an answer.
            questionEdit.setText(R.string.video_secrecy_0);
            tip.setText(R.string.video_secrecy_tip_0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_question;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.question_more) {
            showQuestionPopup();
        } else if (id == R.id.btnOk) {
            checkAndSave();
        }
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        // Only views tagged buttonConfirm are styled here. The background is built from the
        // theme's accent colour and a rounded shape whose colour depends on whether the theme is
        // light. Returning true marks the view as handled, and other tags fall back to the base
        // implementation.
        if ("buttonConfirm".equals(tag)) {
            view.setBackground(ColorStateUtil.createStateDrawable(DrawableUtils.createSelector(attributes.getAccentColor(), 872415231, 1000), DrawableUtils.createRoundDrawable(1000, attributes.isLightTheme() ? 637534208 : 872415231)));
            ((TextView) view).setTextColor(ColorStateUtil.createColorStateList(-1, -2130706433));
            return true;
        }
        return super.applySkin(attributes, tag, view);
    }

}
