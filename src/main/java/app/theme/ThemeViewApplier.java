/*
 * Applies colors from a SkinAttributes object to a single view, choosing the treatment by a string
 * key matched against a fixed set of names in one if-else chain. Each branch reads only the
 * attributes it needs and usually branches on the view's runtime class, so a key paired with an
 * unsupported view type changes nothing. The toolbar, tabLayout and emptyButton2 keys instead cast
 * directly and require the view to be of that class. The helper methods tint tab layouts,
 * switches, edit texts and whole view subtrees, and applySkin calls the tab, switch and subtree
 * helpers.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.video.view.PatternLockView;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import skin.SkinAttributes;
import skin.SkinAwareItem;

import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextStyle;
import util.ViewUtil;

public class ThemeViewApplier implements SkinAwareItem {

    /**
     * The key arrives as an Object and is compared with equals on each literal. A null, unknown or
     * non-String key falls through every branch, and the method still returns true. On every path
     * the return value is true, so callers cannot tell whether anything was applied.
     */
    @Override
    public boolean applySkin(SkinAttributes attributes, Object o, View object) {
        if ("activityBackgroundColor".equals(o)) {
            ViewUtil.setBackground(object, attributes.getActivityBackgroundColor());
        } else if ("titleBackgroundColor".equals(o)) {
            // The title background is cleared to fully transparent instead of being colored from
            // the attributes.
            object.setBackgroundColor(0);
        } else if ("mainControlColor".equals(o)) {
            ViewUtil.setBackground(object, attributes.getMainControlColor());
        } else if ("toolbar".equals(o)) {
            // Requires a Toolbar. Any other view class throws ClassCastException here.
            ThemeUtil.applyToolbar((Toolbar) object, attributes);
        } else if ("toolbarSetting".equals(o)) {
            // Only an AppWallAnimLayout gets the recursive title-color tint. Other views under
            // this key are left unchanged.
            if (object instanceof AppWallAnimLayout) {
                tintViewRecursive(object, attributes.getTitleColor());
            }
        } else if ("tabLayout".equals(o)) {
            tintTabLayout((TabLayout) object, attributes);
        } else if ("titleColor".equals(o)) {
            // The color keys share one pattern: a TextView takes the color as its text color and
            // an ImageView takes it as an image tint. Views of other classes are left alone.
            if (object instanceof TextView) {
                ((TextView) object).setTextColor(attributes.getTitleColor());
            } else if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getTitleColor()));
            }
        } else if ("themeColor".equals(o)) {
            // The order matters when a view matches more than one class. PlayStateView is tested
            // first, so it gets setColor instead of an image tint or text color.
            if (object instanceof PlayStateView) {
                ((PlayStateView) object).setColor(attributes.getThemeColor());
            } else if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getThemeColor()));
            } else if (object instanceof TextView) {
                ((TextView) object).setTextColor(attributes.getThemeColor());
            }
        } else if ("itemTextColor".equals(o)) {
            if (object instanceof TextView) {
                ((TextView) object).setTextColor(attributes.getTextColor());
            } else if (object instanceof ImageView) {
                // The menu icon in a music item gets its own color: black at alpha 0x80 when
                // isDark is true, and the extra text color otherwise. Every other image uses the
                // normal text color.
                if (object.getId() == R.id.music_item_menu) {
                    int dragColor = attributes.isDark() ? 0x80000000 : attributes.getExtraTextColor();
                    ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(dragColor));
                } else {
                    ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getTextColor()));
                }
            }
        } else if ("itemTextExtraColor".equals(o)) {
            if (object instanceof TextView) {
                ((TextView) object).setTextColor(attributes.getExtraTextColor());
            } else if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getExtraTextColor()));
            }
        } else if ("itemTextExtraColor2".equals(o)) {
            // Same split as the menu icon: a fixed black at alpha 0x8a when isDark is true,
            // otherwise the extra text color, applied as text color or image tint.
            int extraColor = attributes.isDark() ? 0x8a000000 : attributes.getExtraTextColor();
            if (object instanceof TextView) {
                ((TextView) object).setTextColor(extraColor);
            } else if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(extraColor));
            }
        } else if ("itemTextDisableColor".equals(o)) {
            if (object instanceof TextView) {
                ((TextView) object).setTextColor(attributes.getDisableTextColor());
            } else if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getDisableTextColor()));
            }
        } else if ("itemBackground".equals(o)) {
            // The ripple has a transparent base and uses the accent color for the press effect.
            ViewUtil.setBackground(object, DrawableUtils.createRippleBackground(Color.TRANSPARENT, attributes.getAccentColor()));
        } else if ("itemEmptyColor".equals(o)) {
            if (object instanceof ImageView) {
                ImageView imageView = (ImageView) object;
                // A LightingColorFilter multiplies each RGB channel by the first color, ignores
                // its alpha and adds the second value. For example, with isDark true 0x8d scales a
                // white pixel to about 55% grey. In the other case the multiplier's RGB is ffffff,
                // so the colors pass almost unchanged, and the 0.3 view alpha fades both.
                imageView.setColorFilter(
                        new LightingColorFilter(attributes.isDark() ? 0xff8d8d8d : 0x4dffffff,
                                1));
                imageView.setAlpha(0.3f);
            }
        } else if ("settingBackgroundColor".equals(o)) {
            // Dark attributes get black at alpha 0x0f, and the others get fully transparent.
            object.setBackgroundColor(attributes.isDark() ? 0x0f000000 : 0x00000000);
        } else if ("settingLumpBackgroundColor".equals(o)) {
            int color = attributes.isDark() ? 0xffffffff : 0x0fffffff;
            // A 6 dp rounded block: opaque white when isDark is true, otherwise white at alpha
            // 0x0f.
            ViewUtil.setBackground(object, DrawableUtils.createRoundedBackground(DensityUtils.dipToPx(object.getContext(), 6), color));
        } else if ("recyclerIndexBar".equals(o)) {
            if (object instanceof RecyclerIndexBar) {
                // The thumb and the index text use translucent black when isDark is true and
                // translucent white otherwise. The third color passed is the theme color.
                int thumbColor = attributes.isDark() ? 0x0d000000 : 0x0dffffff;
                int color = attributes.isDark() ? 0x66000000 : 0x8affffff;
                ((RecyclerIndexBar) object).setColors(thumbColor, color, attributes.getThemeColor());
            }
        } else if ("recyclerDividerColor".equals(o)) {
            // nothing to apply
        } else if ("imageButton".equals(o)) {
            // Same as imageButtonRect except that the background comes from createSolidBackground
            // instead of createRippleBackground. Both tint the icon with the text color.
            ViewUtil.setBackground(object, DrawableUtils.createSolidBackground(Color.TRANSPARENT, attributes.getAccentColor()));
            if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getTextColor()));
            }
        } else if ("imageButtonRect".equals(o)) {
            ViewUtil.setBackground(object, DrawableUtils.createRippleBackground(Color.TRANSPARENT, attributes.getAccentColor()));
            if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(attributes.getTextColor()));
            }
        } else if ("emptyButton2".equals(o)) {
            // Requires a TextView. The text and its compound drawables take the theme color. The
            // background gets a 100 dp value and the theme color with its alpha set to 37 of 255,
            // about 15%, plus the accent color.
            TextView textView = (TextView) object;
            textView.setTextColor(attributes.getThemeColor());
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(attributes.getThemeColor()));
            ViewUtil.setBackground(object, DrawableUtils.createStrokedBackground(DensityUtils.dipToPx(object.getContext(), 100), 0, 0,
                    ColorUtils.setAlphaComponent(attributes.getThemeColor(), 37), attributes.getAccentColor()));
        } else if ("locationView".equals(o)) {
            if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateList.valueOf(
                        attributes.getThemeColor()));
                // Only an ImageView is handled. It gets a theme-colored icon on a solid background
                // of translucent black when isDark is true, or translucent white otherwise.
                ViewUtil.setBackground(object, DrawableUtils.createSolidBackground(attributes.isDark() ? 0x1a000000 : 0x1affffff, Color.TRANSPARENT));
            }
        } else if ("floatingButton".equals(o)) {
            // The two button classes are tested by separate ifs. The second one gets a
            // theme-colored background tint and a fixed white ripple at alpha 0x33.
            if (object instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) object).setNormalColor(attributes.getThemeColor());
            }

            if (object instanceof CustomFloatingActionButton2) {
                CustomFloatingActionButton2 customFloatingActionButton2 = (CustomFloatingActionButton2) object;
                customFloatingActionButton2.setBackgroundTintList(ColorStateList.valueOf(attributes.getThemeColor()));
                customFloatingActionButton2.setRippleColor(0x33ffffff);
            }
        } else if ("shadowMark".equals(o)) {
            // nothing to apply
        } else if ("artistHeaderTextColor".equals(o)) {
            // Opaque white when isDark is true, otherwise the normal text color.
            if (object instanceof TextView) {
                ((TextView) object).setTextColor(attributes.isDark() ? 0xffffffff : attributes.getTextColor());
            }
        } else if ("lockview".equals(o)) {
            // The dots use the text color by default. The selected states and the connecting line
            // use the theme color.
            if (object instanceof PatternLockView) {
                PatternLockView patternLockView = (PatternLockView) object;
                patternLockView.setDefaultColor(attributes.getTextColor());
                patternLockView.setSelectedColors(attributes.getThemeColor(), attributes.getThemeColor());
                patternLockView.setLineColor(attributes.getThemeColor());
            }
        } else if ("selectBox".equals(o)) {
            // An ImageView gets a three-state list built from the extra, theme and disabled
            // colors. Check boxes and radio buttons get button tints, and switches go through
            // tintSwitch.
            if (object instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) object), ColorStateUtil.createStateList(attributes.getExtraTextColor(),
                        attributes.getThemeColor(), attributes.getDisableTextColor()));
            } else if (object instanceof AppCompatCheckBox) {
                // The translucent colors are black-based when isDark is true and white-based
                // otherwise. Their alphas are 0x66 (40%) when unchecked, 0x99 (60%) for text and
                // 0x4d (30%) when disabled.
                int buttonUncheckedColor = attributes.isDark() ? 0x66000000 : 0x66ffffff;
                int textColor = attributes.isDark() ? 0x99000000 : 0x99ffffff;
                int buttonDisableColor = attributes.isDark() ? 0x4d000000 : 0x4dffffff;
                AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) object;
                appCompatCheckBox.setTextColor(textColor);
                CompoundButtonCompat.setButtonTintList(appCompatCheckBox,
                        ColorStateUtil.createCheckBoxStates(buttonUncheckedColor, attributes.getThemeColor(), buttonDisableColor));
            } else if (object instanceof AppCompatRadioButton) {
                int buttonUncheckedColor = attributes.isDark() ? 0x66000000 : 0x66ffffff;
                int buttonDisableColor = attributes.isDark() ? 0x4d000000 : 0x4dffffff;
                CompoundButtonCompat.setButtonTintList(((AppCompatRadioButton) object),
                        ColorStateUtil.createCheckBoxStates(buttonUncheckedColor, attributes.getThemeColor(), buttonDisableColor));
            } else if (object instanceof SwitchCompat) {
                // The grey passed second goes into tintSwitch's textColor parameter and becomes
                // the unchecked thumb color.
                tintSwitch((SwitchCompat) object, attributes.getThemeColor(), attributes.isDark() ? 0xffd0d0d0 : 0xffd4d4d4);
            }
        } else if ("loadingProgressBar".equals(o)) {
            if (object instanceof ProgressBar) {
                // Only the indeterminate drawable is tinted. A progress bar without one is
                // skipped.
                Drawable drawable = ((ProgressBar) object).getIndeterminateDrawable();
                if (drawable != null) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(attributes.isDark() ? Color.BLACK : Color.WHITE));
                }
            }
        }
        return true;
    }

    /**
     * Unselected tab text is black at alpha 0x80 when isDark is true, otherwise the text color.
     * Selected text and the indicator use the theme color, held in the local named accentColor.
     * The layout's first child is taken as the tab strip, and each tab in it gets a ripple from
     * the attributes' accent color. If that child is not a ViewGroup, only the colors are set.
     */
    private void tintTabLayout(TabLayout tabLayout, SkinAttributes attributes) {
        int accentColor = attributes.getThemeColor();
        int color = attributes.isDark() ? 0x80000000 : attributes.getTextColor();
        tabLayout.setTabTextColors(color, accentColor);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        View child = tabLayout.getChildAt(0);
        if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                ViewUtil.setBackground(viewGroup.getChildAt(i), ColorStateUtil.createTabRipple(0, attributes.getAccentColor()));
            }
        }
    }

    /**
     * Passes the edit-text color and the theme color on to EditTextStyle.setColors.
     */
    public void tintEditText(EditText editText, SkinAttributes color) {
        EditTextStyle.setColors(editText, color.getEditTextColor(), color.getThemeColor());
    }

    /**
     * Thumb and track each get a two-entry state list. The checked entry comes first because
     * ColorStateList picks the first matching state set, and the empty set then matches every
     * other state. The track colors are the same colors with alpha 77, about 30%. For example, an
     * accent of 0xff2196f3 gives a checked track of 0x4d2196f3.
     */
    public void tintSwitch(SwitchCompat switchCompat, int accentColor, int textColor) {
        int trackCheckedColor = ColorUtils.setAlphaComponent(accentColor, 77);
        int trackColor = ColorUtils.setAlphaComponent(textColor, 77);
        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{
                accentColor, textColor}));
        Drawable trackDrawable = switchCompat.getTrackDrawable();
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{
                trackCheckedColor, trackColor}));
    }

    /**
     * Walks the subtree depth-first, setting the text color on text views and the image tint on
     * image views. The ignore tag on a view skips that view and, for a group, everything beneath
     * it.
     */
    public void tintViewRecursive(View view, int textColor) {
        // views tagged "ignore" keep their own colors
        if ("ignore".equals(view.getTag())) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else if (view instanceof Button) {
            ((Button) view).setTextColor(textColor);
        } else if (view instanceof ImageView) {
            // an image that is its parent's first child is left untinted
            if (!view.equals(((ViewGroup) view.getParent()).getChildAt(0))) {
                // The image's parent is cast to ViewGroup, so the image must be attached to a
                // parent when this runs.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(textColor));
            }
        } else if (view instanceof EditText) {
            ((EditText) view).setTextColor(textColor);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Only ViewGroups that matched none of the earlier classes are descended into. Leaf
            // views of other classes are left unchanged.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                tintViewRecursive(viewGroup.getChildAt(i), textColor);
            }
        }
    }
}
