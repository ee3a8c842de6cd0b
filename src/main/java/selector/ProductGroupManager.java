package selector;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of views of which one at a time is selected (tabs, options): a tap asks the callback
 * and, if it agrees, selects the tapped view.
 */
public class ProductGroupManager implements View.OnClickListener {
    private final List<View> views = new ArrayList<>();
    private ProductSelectCallback selectCallback;
    private int selectedIndex = -1;
    private ProductViewCallback viewCallback;

    public ProductGroupManager() {
    }

    /** viewCallback draws each view's selected state. */
    public ProductGroupManager(ProductViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /** Takes these views, in order. */
    public void setViews(View[] newViews) {
        views.clear();
        for (View view : newViews) {
            view.setOnClickListener(this);
            views.add(view);
        }
        setSelectedIndex(selectedIndex);
    }

    /** Takes the views with these ids under root, in order. */
    public void bindTabs(View root, int... ids) {
        views.clear();
        for (int id : ids) {
            View view = root.findViewById(id);
            view.setOnClickListener(this);
            views.add(view);
        }
        setSelectedIndex(selectedIndex);
    }

    /** Takes the views under root whose tag is tag, in layout order. */
    public void init(View root, String tag) {
        views.clear();
        collect(root, tag);
        setSelectedIndex(selectedIndex);
    }

    private void collect(View view, String tag) {
        if (tag.equals(view.getTag())) {
            view.setOnClickListener(this);
            views.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), tag);
            }
        }
    }

    public List<View> getTabViews() {
        return views;
    }

    public List<View> getViews() {
        return views;
    }

    public void setSelectCallback(ProductSelectCallback callback) {
        selectCallback = callback;
    }

    public void setOnSelectListener(ProductSelectCallback callback) {
        setSelectCallback(callback);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Marks the view at index selected (-1: none) without asking the callback. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setSelected(i == index);
            if (viewCallback != null) {
                viewCallback.onBindView(views.get(i), i == index);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int index = views.indexOf(view);
        if (index != selectedIndex && (selectCallback == null || selectCallback.onSelected(view, index))) {
            setSelectedIndex(index);
        }
    }
}
