/*
 * Paged guide with four widget tips, each an image page in a `ViewPager` with a caption below.
 * Previous and next arrows step the pager, and a row of dots shows the current page.
 * `onPageSelected` is the single place that syncs dots, caption and arrow enabled states.
 * `onCreateView` calls it by hand for page 0 after building everything. The root is a square-spec
 * layout whose ratio is recomputed from orientation at creation and on each configuration change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dialog.DialogHelper;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareSpec;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.base.BaseDialog2;

import util.ColorStateUtil;
import util.DensityUtils;
import util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class WidgetTipsDialog extends BaseDialog2 implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Holds `WidgetTip` items. It is the same list handed to the adapter (which keeps its own
     * copy) and indexed by `onPageSelected` and `onClick`.
     */
    private List tips;
    private LinearLayout indicatorLayout;
    private ImageView previousButton;
    private ImageView nextButton;
    private ViewPager tipsPager;
    private TextView tipsText;
    private SquareFrameLayout squareLayout;

    private void updateSquare(Configuration configuration) {
        if (squareLayout != null) {
            // The ratio passed depends only on orientation, landscape or not. The method does
            // nothing before the root view exists.
            SquareSpec.Square square = SquareSpec.create(0, DeviceUtil.isLandscape(configuration) ? 0.5625f : 1.56f);
            squareLayout.setSquare(square);
        }
    }

    @Override
    public void onClick(View view) {
        int nextIndex;
        int id = view.getId();
        if (id != R.id.dialog_widget_left) {
            // Next moves only while a later page exists. With four tips, index 3 gives 4, which is
            // not below 4, so the click is ignored.
            if (id == R.id.dialog_widget_right && (nextIndex = tipsPager.getCurrentItem() + 1) < tips.size()) {
                tipsPager.setCurrentItem(nextIndex);
                return;
            }
            return;
        }
        // Previous moves only down to index 0.
        int previousIndex = tipsPager.getCurrentItem() - 1;
        if (previousIndex >= 0) {
            tipsPager.setCurrentItem(previousIndex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateSquare(configuration);
    }

    @Override
    public void onDestroyView() {
        // Reports the dialog's closing to the helper every time its view is torn down.
        DialogHelper.onWidgetTipsClosed(activity);
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the indicator of the current page is selected
        for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
            indicatorLayout.getChildAt(j).setSelected(j == position);
        }
        tipsText.setText(((WidgetTip) tips.get(position)).textRes);
        // Arrows are disabled at the ends, which the enabled-state tint from `applySkin` shows.
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < tips.size() - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View root = inflater.inflate(R.layout.dialog_widget, viewGroup, false);
        squareLayout = (SquareFrameLayout) root;
        updateSquare(activity.getResources().getConfiguration());
        tipsText = root.findViewById(R.id.tips);
        previousButton = root.findViewById(R.id.dialog_widget_left);
        previousButton.setOnClickListener(this);
        nextButton = root.findViewById(R.id.dialog_widget_right);
        nextButton.setOnClickListener(this);
        tipsPager = root.findViewById(R.id.dialog_widget_pager);
        tipsPager.addOnPageChangeListener(this);
        TipsAdapter tipsAdapter = new TipsAdapter();
        // The adapter starts empty. `setItems` below fills it from the tips list and notifies the
        // pager.
        tipsPager.setAdapter(tipsAdapter);
        tips = new ArrayList();
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        tipsAdapter.setItems(tips);
        indicatorLayout = root.findViewById(R.id.dialog_widget_indicator);
        // Each dot is 6 dp square, and every dot after the first has a 10 dp left margin as the
        // gap.
        int dotSize = DensityUtils.dp2px(activity, 6.0f);
        int dotGap = DensityUtils.dp2px(activity, 10.0f);
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView appCompatImageView = new AppCompatImageView(activity);
            appCompatImageView.setImageResource(R.drawable.shape_indicator_circle);
            // The tint list gives selected dots one theme colour and unselected dots the other, so
            // `setSelected` in `onPageSelected` switches the colour.
            ImageViewCompat.setImageTintList(appCompatImageView, ColorStateUtil.createSelectedColors(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor(), ThemeManager.getInstance().getCurrentTheme().getPrimaryColor()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            if (i > 0) {
                layoutParams.leftMargin = dotGap;
            }
            indicatorLayout.addView(appCompatImageView, layoutParams);
        }
        // Seeds dots, caption and arrows for the first page by hand, since the listener was
        // attached before any page change.
        onPageSelected(0);
        return root;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private class TipsAdapter extends PagerAdapter {
        private final List items;

        private TipsAdapter() {
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ((ImageView) root).setImageResource(((WidgetTip) items.get(position)).imageRes);
            container.addView(root);
            return root;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Copies the given list into the adapter's own list and refreshes the pager.
         */
        public void setItems(List newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a caption string resource with a page image resource. The outer class reads both
     * private fields directly.
     */
    private class WidgetTip {
        private int textRes;
        private int imageRes;

        public WidgetTip(int textRes, int imageRes) {
            this.textRes = textRes;
            this.imageRes = imageRes;
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // The arrows get an enabled-state tint, primary colour when enabled and the disabled text
        // colour otherwise. Every other tag goes to the base class.
        if ("dialogArrow".equals(tag)) {
            int primaryColor = skinAttributes.getPrimaryColor();
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createEnabledStateList(primaryColor, skinAttributes.getDisableTextColor()));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }
}
