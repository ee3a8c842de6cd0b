/*
 * Switches a RecyclerView's area between the list and an empty-state layout inflated from a
 * ViewStub on first use, and can reveal a loading spinner after a delay. The setters only store
 * values in fields, which show() applies once when it inflates the stub. Of those setters, only
 * the image and text setters also update a layout that is already inflated. Both show() and hide()
 * post their visibility swap to the RecyclerView, so calls take effect in the order they were
 * made. The inner layout stays invisible until onViewSizeChanged gives it a centring top margin.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.configuration.ConfigurationLinearLayout;

import free.mediaplayer.mp3.audio.music.R;

import util.ViewUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.DebugConfig;

import viewsize.OnViewSizeChangeListener;

import skin.SkinAttributes;
import app.theme.ThemeManager;

public class EmptyStateView implements OnViewSizeChangeListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private ViewStub viewStub;
    private SkinAttributes emptyTheme;
    private int emptyImageRes;
    private String emptyText;
    private boolean showEmptyButton;
    private String emptyButtonText;
    private Drawable emptyButtonIcon;
    private View.OnClickListener emptyClickListener;
    private boolean showExtraText;
    private boolean showHideButton;
    private String hideButtonText;
    private View.OnClickListener hideClickListener;
    private ProgressBar progressBar;
    private int topOffset;
    private ConfigurationLinearLayout emptyLinearLayout;

    /**
     * Posted with a one-second delay by setProgressVisible, so a load that finishes quickly never
     * shows the spinner. It checks progressBar again because setProgressVisible(false) can clear
     * the field before this runs.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Looks up the spinner by id among the views under the RecyclerView's parent. With no parent
     * or no match, progressBar stays null and setProgressVisible does nothing. The indeterminate
     * drawable is tinted white with SRC_ATOP.
     */
    public EmptyStateView(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        ProgressBar progressBar;
        View parent = (View) recyclerView.getParent();
        if (parent != null && (progressBar = (ProgressBar) parent.findViewById(R.id.loading_progress_bar)) != null) {
            this.progressBar = progressBar;
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                DrawableCompat.setTintMode(indeterminateDrawable, PorterDuff.Mode.SRC_ATOP);
                DrawableCompat.setTintList(indeterminateDrawable, ColorStateList.valueOf(Color.WHITE));
            }
        }
    }

    /**
     * Registered on the empty layout in show(). Zero or negative sizes are ignored.
     */
    @Override
    public void onViewSizeChanged(View view, int width, int height) {
        if (DebugConfig.enabled) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + width + " height:" + height);
        }
        if (width > 0 && height > 0) {
            // Centres the empty layout in the space left after an 80dp margin and the top offset.
            view.post(() -> {
                // Skips the task if the layout is missing or detached by the time the posted task
                // runs.
                if (emptyLinearLayout == null || emptyLinearLayout.getParent() == null) {
                    return;
                }
                int parentHeight = ((View) emptyLinearLayout.getParent()).getHeight();
                int emptyHeight = emptyLinearLayout.getHeight();
                int totalHeight = DensityUtils.dpToPx(emptyLinearLayout.getContext(), 80.0f) + topOffset;
                // Example: parent 1000px, 80dp = 240px at density 3, topOffset 60, so totalHeight
                // is 300; with an empty height of 400, marginTop = (1000 - 300 - 400) / 2 = 150. A
                // negative result is clamped to 0.
                int marginTop = Math.max(0, (parentHeight - totalHeight - emptyHeight) / 2);
                // When the parent has no height yet, nothing is applied and the layout stays
                // INVISIBLE until a later size change.
                if (parentHeight > 0 && totalHeight > 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyLinearLayout.getLayoutParams();
                    layoutParams.topMargin = marginTop;
                    // Top and horizontally centred, so the top margin is measured from the top edge.
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    }
                    emptyLinearLayout.setLayoutParams(layoutParams);
                    // The layout is revealed only here, so it is never seen before its margin is
                    // set.
                    emptyLinearLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Does nothing before the first show(), because nothing has been inflated yet.
     */
    public void hide() {
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Stores the skin so that show() reuses it at inflation; before inflation the call only stores
     * it. The callback returns true for the two views it styles itself and false for every other
     * name. The button takes the skin's text colour for its text and compound icons, and gets a
     * rounded background built from the accent colour and one of two fixed colours picked by
     * isLight. The image tint likewise picks between two fixed colours.
     */
    public void applyTheme(SkinAttributes skinAttributes) {
        emptyTheme = skinAttributes;
        if (emptyView != null) {
            ThemeManager.getInstance().applySkin(emptyView, skinAttributes, (attrs, resName, view) -> {
                if ("emptyButton".equals(resName)) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(attrs.getTextColor());
                    TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(attrs.getTextColor()));
                    ViewUtil.setBackground(view, DrawableUtils.createRoundDrawable(DensityUtils.dpToPx(view.getContext(), 100.0f), DensityUtils.dpToPx(view.getContext(), 1.0f), attrs.isLight() ? 436207616 : 872415231, attrs.getAccentColor()));
                    return true;
                }
                if ("empty_image".equals(resName)) {
                    ImageView imageView = (ImageView) view;
                    int color = attrs.isLight() ? 855638016 : -2130706433;
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Like the other button, flag and listener setters, this value is only stored and is read when
     * show() first inflates the stub, so it must be set before that call.
     */
    public void setEmptyButtonIcon(Drawable drawable) {
        emptyButtonIcon = drawable;
    }

    public void setEmptyClickListener(View.OnClickListener onClickListener) {
        emptyClickListener = onClickListener;
    }

    public void setEmptyButtonText(String text) {
        emptyButtonText = text;
    }

    /**
     * Applies at once when the layout is inflated, and resource id 0 clears the image. Before
     * inflation, show() applies the stored id and skips 0.
     */
    public void setEmptyImage(int resId) {
        emptyImageRes = resId;
        View view = emptyView;
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.empty_image);
            if (emptyImageRes != 0) {
                imageView.setImageResource(emptyImageRes);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Applies at once when inflated. Otherwise show() sets the text at inflation, unless the text
     * is null.
     */
    public void setEmptyText(String text) {
        emptyText = text;
        View view = emptyView;
        if (view != null) {
            ((TextView) view.findViewById(R.id.empty_text)).setText(emptyText);
        }
    }

    public void setEmpty(boolean empty) {
        if (empty) {
            show();
        } else {
            hide();
        }
    }

    public void setHideClickListener(View.OnClickListener onClickListener) {
        hideClickListener = onClickListener;
    }

    public void setHideButtonText(String text) {
        hideButtonText = text;
    }

    /**
     * With true, it cancels any pending reveal and schedules a new one 1000ms later, so repeated
     * calls restart the delay. With false, it hides the spinner and clears the field, so every
     * later call on this instance, including true, does nothing.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.removeCallbacks(showProgressRunnable);
            if (visible) {
                progressBar.postDelayed(showProgressRunnable, 1000L);
                return;
            }
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    public void setShowEmptyButton(boolean show) {
        showEmptyButton = show;
    }

    public void setShowExtraText(boolean show) {
        showExtraText = show;
    }

    public void setShowHideButton(boolean show) {
        showHideButton = show;
    }

    /**
     * Pixels added to the 80dp reserve in the centring sum. It is read on the next size change, so
     * set it before the layout is measured.
     */
    public void setTopOffset(int offset) {
        topOffset = offset;
    }

    /**
     * The first call inflates the stub, which can be inflated only once (hence the emptyView
     * cache), and applies every stored setting. Later calls only repeat the posted swap.
     */
    public void show() {
        if (emptyView == null) {
            emptyView = viewStub.inflate();
            emptyLinearLayout = (ConfigurationLinearLayout) emptyView.findViewById(R.id.empty_linear_layout);
            // Kept invisible until onViewSizeChanged has positioned it.
            emptyLinearLayout.setVisibility(View.INVISIBLE);
            emptyLinearLayout.setOnViewSizeChangeListener(this);
            TextView emptyButton = (TextView) emptyView.findViewById(R.id.empty_button);
            if (showEmptyButton) {
                if (emptyButtonText != null) {
                    emptyButton.setText(emptyButtonText);
                }
                if (emptyButtonIcon != null) {
                    emptyButton.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyButtonIcon, null, null, null);
                }
                emptyButton.setVisibility(View.VISIBLE);
                if (emptyClickListener != null) {
                    emptyButton.setOnClickListener(emptyClickListener);
                }
            } else {
                emptyButton.setVisibility(View.GONE);
            }
            TextView hideButton = (TextView) emptyView.findViewById(R.id.hide_folder_button);
            if (showHideButton) {
                if (hideButtonText != null) {
                    hideButton.setText(hideButtonText);
                }
                hideButton.setVisibility(View.VISIBLE);
                if (hideClickListener != null) {
                    hideButton.setOnClickListener(hideClickListener);
                }
            } else {
                hideButton.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtraText ? View.VISIBLE : View.GONE);
            if (emptyText != null) {
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(emptyText);
            }
            if (emptyImageRes != 0) {
                ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(emptyImageRes);
            }
            // Uses the skin passed to an earlier applyTheme call, or the current skin when there
            // was none.
            if (emptyTheme == null) {
                applyTheme(ThemeManager.getInstance().getCurrentSkin());
            } else {
                applyTheme(emptyTheme);
            }
        }
        // Posted like hide(), so a show followed by a hide ends with the list visible.
        recyclerView.post(new Runnable() {
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
