/*
 * Text view acting as a spinner. It holds the entries and a selection index, and its text always
 * mirrors entries[selection], or is empty when nothing is selected. A click builds a fresh
 * ListPopupWindow anchored to this view. This class listens to that popup itself, so it updates
 * the selection before forwarding the click to the outside listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * A drop-down chooser drawn as text: it shows the selected entry, and a tap opens the list of
 * entries under it. Picking one selects it and tells the item click listener.
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CharSequence[] entries = new CharSequence[0];
    /**
     * -1 means nothing selected; setSelection keeps the value either -1 or a valid index.
     */
    private int selection = -1;
    private AdapterView.OnItemClickListener listener;
    private ListPopupWindow popup;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries == null ? new CharSequence[0] : entries;
        // Keeps the current selection if it is still valid for the new entries, otherwise falls
        // back to 0. That becomes -1 when the new array is empty.
        setSelection(selection >= 0 && selection < this.entries.length ? selection : 0);
    }

    public void setEntriesResourceId(int arrayId) {
        setEntries(getResources().getTextArray(arrayId));
    }

    /** Shows entry position; -1 (or out of range) shows none. */
    public void setSelection(int position) {
        selection = position >= 0 && position < entries.length ? position : -1;
        setText(selection < 0 ? "" : entries[selection]);
    }

    public int getSelection() {
        return selection;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (entries.length == 0) {
            return;
        }
        // A new popup and adapter are built on each click, so later setEntries calls show up the
        // next time it opens.
        popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item clicks only come from the popup created in onClick, so popup is set at this point.
        popup.dismiss();
        // The selection is updated before the outside listener runs, so getSelection() already
        // returns position there. The parent passed on is the popup's list view.
        setSelection(position);
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }
}
