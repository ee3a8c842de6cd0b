/*
 * Loads the tab list from MainTabHelper and shows each tab as a checkbox row that can be dragged
 * up or down. Both drags and ticks change that list in place. OK saves it through
 * MainTabHelper.saveTabList only when countEnabledTabs is above zero. With every tab unticked, OK
 * does nothing and the dialog stays open.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.base.BaseDialog;
import app.ui.MainTabHelper;
import skin.SkinManager;

/**
 * Order and visibility of the library tabs: rows are dragged (long press) into order and ticked
 * on or off; OK keeps the result when at least one tab stays on. The main screen builds its tabs
 * from it.
 */
public class LibraryOrderDialog extends BaseDialog {
    /**
     * The list that drags and ticks edit directly and that OK saves. It is set in
     * onCreateContentView, so the adapter must not be asked for items before that.
     */
    private List<MainTabHelper.TabItem> tabs;

    public static LibraryOrderDialog newInstance() {
        return new LibraryOrderDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabs = MainTabHelper.loadTabList();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TabAdapter());
        // Drag directions are up and down. The swipe directions are 0, so rows cannot be swiped
        // away and the empty onSwiped is never reached.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // A long drag arrives as single steps, e.g. row 0 to row 2 comes as 0→1 then 1→2.
                // Swapping on each step keeps the list and the shown rows in the same order.
                Collections.swap(tabs, from.getAdapterPosition(), to.getAdapterPosition());
                rv.getAdapter().notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }
        }).attachToRecyclerView(list);
        root.addView(list);
        TextView ok = new TextView(activity);
        ok.setText(android.R.string.ok);
        ok.setTag("itemTextColor");
        // These paddings are raw pixels, not dp.
        ok.setPadding(48, 36, 48, 36);
        ok.setOnClickListener(v -> {
            // Refuses to save a state with no visible tab.
            if (MainTabHelper.countEnabledTabs(tabs) > 0) {
                MainTabHelper.saveTabList(tabs);
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    private class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox box = new CheckBox(activity);
            box.setPadding(24, 36, 24, 36);
            box.setTextColor(SkinManager.getInstance().getCurrentSkin().getTextColor());
            return new RecyclerView.ViewHolder(box) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CheckBox box = (CheckBox) holder.itemView;
            MainTabHelper.TabItem tab = tabs.get(position);
            // The listener is cleared before setChecked. Otherwise a recycled box's old listener
            // would write this value onto the tab it was bound to before.
            box.setOnCheckedChangeListener(null);
            box.setText(MainTabHelper.getTabTitle(activity, tab.tabId, false));
            box.setChecked(tab.enabled);
            // The lambda captures this row's tab, so a tick writes straight into the list that OK
            // saves.
            box.setOnCheckedChangeListener((b, checked) -> tab.enabled = checked);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }
}
