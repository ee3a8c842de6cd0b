/*
 * Builds a single-choice ListView and hands it to AlertDialog as the dialog's view, so the rows,
 * the checked row and the click handling all come from the options passed in.
 */
package app.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

import dialog.AlertDialog;
import dialog.DialogHelper;
import free.mediaplayer.mp3.audio.music.R;

/**
 * A dialog with a single-choice list: the current choice is checked and a tap goes to the
 * options' listener (which closes the dialog through DialogHelper).
 */
public class ListDialog {

    /** The list to show. Some callers use the second name of a field; either works. */
    public static class ListDialogOptions extends AlertDialog.Params {
        /**
         * Cast unchecked to List<Object> for the ArrayAdapter, which shows each item through its
         * toString.
         */
        public List<?> items;
        /**
         * A value of 0 or more here wins over selectedIndex; otherwise selectedIndex is checked.
         */
        public int checkedIndex = -1;
        public int selectedIndex = -1;
        /**
         * The first non-null of these three listeners is used; if all three are null, taps do
         * nothing.
         */
        public AdapterView.OnItemClickListener onItemClickListener;
        public AdapterView.OnItemClickListener listener;
        public AdapterView.OnItemClickListener itemClickListener;
        /**
         * A nonzero value here wins over checkIcon; if both are 0, the layout's own check mark
         * stays.
         */
        public int checkIconRes;
        public int checkIcon;
    }

    public static AlertDialog show(Activity activity, ListDialogOptions options) {
        int checkIcon = options.checkIconRes != 0 ? options.checkIconRes : options.checkIcon;
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_single_choice, (List<Object>) options.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_single_choice's row is a
                // CheckedTextView.
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                if (checkIcon != 0) {
                    view.setCheckMarkDrawable(checkIcon);
                }
                return view;
            }
        });
        list.setItemChecked(options.checkedIndex >= 0 ? options.checkedIndex : options.selectedIndex, true);
        AdapterView.OnItemClickListener click = options.onItemClickListener != null ? options.onItemClickListener
                : options.listener != null ? options.listener : options.itemClickListener;
        list.setOnItemClickListener(click);
        // Any view the caller set in the options is replaced by this list.
        options.view = list;
        return AlertDialog.show(activity, options);
    }
}
