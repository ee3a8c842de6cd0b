/*
 * A horizontal row holding a weighted text field and a clear button, both built in code; the view
 * itself is the field's text watcher and editor-action listener. Every edit, including the clear
 * button's, passes through afterTextChanged, which both toggles the button and forwards the text.
 * The keyboard's search action is forwarded separately as a submit.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The search box put into a toolbar: a one-line text field with a clear button shown while it
 * holds text. The listener hears every change and the keyboard's search action.
 */
public class SearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText editText;
    private final ImageView clearButton;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setBackground(null);
        // Makes the keyboard show a search key, whose press arrives in onEditorAction.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(android.R.string.search_go);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // Width 0 with weight 1 lets the field take all space the clear button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Hidden at first because the field starts empty.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs afterTextChanged, which hides this button and tells the
                // listener of the empty query.
                editText.setText("");
            }
        });
        addView(clearButton);
    }

    /**
     * Text set through the returned field also goes through the watcher, so the listener hears it
     * as a change.
     */
    public EditText getEditText() {
        return editText;
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button shows only while there is text, so it disappears again once the field is
        // emptied by any means.
        clearButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
        if (listener != null) {
            listener.onQueryTextChange(s.toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reports unhandled when no listener is set, so the field's default action for the key
        // still runs.
        return listener != null && listener.onQueryTextSubmit(editText.getText().toString());
    }
}
