package popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import skin.SkinAttributes;
import skin.SkinManager;

import util.DensityUtils;

/**
 * A popup menu: one text row per OperationItem of getItems, a tap on a row goes to
 * onItemClick(OperationItem) (headers are not clickable). It opens under its anchor, or at
 * getLocation with getGravity when a subclass gives a location. Subclasses that need their own
 * fields for getItems pass initNow = false and call init once those are set.
 */
public abstract class BaseListPopup implements AdapterView.OnItemClickListener {
    protected final BaseActivity activity;
    protected PopupWindow popupWindow;
    /** The view the popup was last shown at. */
    protected View anchorView;
    private final List<OperationItem> items = new ArrayList<>();

    public BaseListPopup(BaseActivity activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            init();
        }
    }

    protected void init() {
        items.clear();
        List list = getItems();
        if (list != null) {
            for (Object item : list) {
                items.add((OperationItem) item);
            }
        }
        ListView listView = new ListView(activity);
        listView.setDivider(null);
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(this);
        SkinAttributes skin = SkinManager.getInstance().getCurrentSkin();
        popupWindow = new PopupWindow(listView, DensityUtils.dp2px(activity, 200.0f),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(skin.getPopupBackground());
        if (getAnimStyle() != 0) {
            popupWindow.setAnimationStyle(getAnimStyle());
        }
    }

    protected abstract List getItems();

    protected abstract void onItemClick(OperationItem item);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OperationItem item = items.get(position);
        if (!item.isHeader()) {
            onItemClick(item);
        }
    }

    /** Fills one row's text for the item in the skin's colours. */
    protected void bindView(TextView textView, OperationItem item, SkinAttributes skinAttributes) {
        String title = item.getTitle(activity);
        textView.setText(item.getExtraText() == null ? title : title + "  " + item.getExtraText());
        textView.setTextColor(item.isChecked() ? skinAttributes.getAccentColor() : skinAttributes.getTextColor());
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconRes(), 0,
                item.isMore() ? android.R.drawable.arrow_down_float : 0, 0);
    }

    protected int getItemHeight(Context context) {
        return DensityUtils.dp2px(context, 48.0f);
    }

    /** Window animation style resource; 0 keeps the system's. */
    protected int getAnimStyle() {
        return 0;
    }

    /** Gravity for getLocation. */
    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /** Screen position {x, y} to show at; null shows the popup under the anchor. */
    protected int[] getLocation(View anchor) {
        return null;
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            init();
        }
        anchorView = anchor;
        int[] location = getLocation(anchor);
        if (location == null) {
            popupWindow.showAsDropDown(anchor);
        } else {
            popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return !items.get(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(activity);
                int padding = DensityUtils.dp2px(activity, 16.0f);
                textView.setPadding(padding, 0, padding, 0);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setCompoundDrawablePadding(padding / 2);
                textView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getItemHeight(activity)));
            }
            bindView(textView, items.get(position), SkinManager.getInstance().getCurrentSkin());
            return textView;
        }
    }
}
