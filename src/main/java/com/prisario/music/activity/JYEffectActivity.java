/*
 * Lets the user page through sound effects, switch effects on or off and choose which one is
 * applied, while handling the audio-recording permission. MusicPreferences holds the enabled flag
 * and chosen type, and refreshViews copies them back into the switch, pager and apply button after
 * each change. Turning an effect on without RECORD_AUDIO goes through requestAudioPermission; its
 * outcome reaches onPermissionsGranted or onActivityResult, which call enableEffect. While resumed
 * the activity is registered with EffectStateManager, and it routes visualizer data and state
 * changes to the holder of the page on screen.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import common.EffectProvider;
import app.dialog.builder.MusicPreferences;

import transform.PageTransformer;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareMeasurer;
import com.prisario.music.view.viewpager.ItemAdapter;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.permission.PermissionSettingsDialog;

import config.PermissionDialogConfig;

import free.mediaplayer.mp3.audio.music.R;

import audioeffect.EffectManager;

import app.dialog.builder.PermissionHelper;
import permission.PermissionRequest;

import skin.SkinAttributes;

import app.artwork.AlbumArtHelper;

import effect.EffectItem;
import effect.EffectStateManager;

import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, EffectStateManager.Listener {

    /**
     * The one permission checked before any effect is switched on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    private SelectBox soundEffectBox;
    private TextView useEffectView;
    private ViewPager viewPager;
    private EffectAdapter adapter;
    /**
     * Set by requestAudioPermission and read by enableEffect after a grant; true means the page
     * shown at that moment also becomes the saved effect type.
     */
    private boolean applyAfterPermission;

    /**
     * forceRefresh moves the pager to the saved type, which only the first call does. The apply
     * button is selected only when effects are on and the visible page is the saved type. For
     * example, with effects on and type 2, page 3 shows use_effect and page 2 shows
     * not_use_effect.
     */
    private void refreshViews(boolean forceRefresh) {
        boolean effectOn = MusicPreferences.getInstance().isEffectEnabled();
        int effectType = MusicPreferences.getInstance().getEffectType();
        if (forceRefresh) {
            viewPager.setCurrentItem(effectType);
        }
        soundEffectBox.setSelected(effectOn);
        useEffectView.setSelected(effectOn && viewPager.getCurrentItem() == effectType);
        useEffectView.setText(useEffectView.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    private void enableEffect() {
        EffectManager.setEnabled(true);
        MusicPreferences.getInstance().setEffectEnabled(true);
        if (applyAfterPermission) {
            MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
        }
        refreshViews(false);
    }

    /**
     * Request code 12307 ties this request to the grant, denial and activity-result handlers
     * below.
     */
    private void requestAudioPermission(boolean replaceUseEffect) {
        applyAfterPermission = replaceUseEffect;
        PermissionHelper.request(new PermissionRequest.Builder(JYEffectActivity.this, 12307, PERMISSIONS).setDialogConfig(new PermissionDialogConfig(2)).build());
    }

    @Override
    public void onVisualizerData(byte[] data) {
        // The cast holds because createViewHolder only ever creates EffectViewHolder instances.
        List<ItemAdapter.ItemHolder> holders = (List<ItemAdapter.ItemHolder>) adapter.getItems();
        for (ItemAdapter.ItemHolder item : holders) {
            EffectAdapter.EffectViewHolder holder = (EffectAdapter.EffectViewHolder) item;
            // Only the visible page animates the wave; every other page is set to not playing.
            if (holder.getPosition() == viewPager.getCurrentItem()) {
                holder.effectView.setPlayState(true);
                holder.effectView.setWaveData(data);
            } else {
                holder.effectView.setPlayState(false);
            }

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 12307) {
            // The list of granted permissions is not trusted; the permission is checked again, and
            // anything short of a full grant takes the denial path.
            if (PermissionHelper.hasPermissions(this, PERMISSIONS)) {
                EffectManager.setEnabled(true);
                enableEffect();
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    @Override
    public void onEffectStateChanged(int type, boolean state) {

        // The type argument is ignored, and a false state changes nothing. Otherwise the views
        // refresh and only the current page's album spins.
        if (state) {
            refreshViews(false);
            List<ItemAdapter.ItemHolder> holders = (List<ItemAdapter.ItemHolder>) adapter.getItems();
            for (ItemAdapter.ItemHolder item : holders) {
                EffectAdapter.EffectViewHolder holder = (EffectAdapter.EffectViewHolder) item;
                if (holder.getPosition() == viewPager.getCurrentItem()) {
                    holder.albumView.setRotateEnabled(true);
                } else {
                    holder.albumView.setRotateEnabled(false);
                }

            }
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View controllerView = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        // -1 is MATCH_PARENT, so the on/off header fills the toolbar in both directions.
        toolbar.addView(controllerView, new androidx.appcompat.widget.Toolbar.LayoutParams(-1, -1));
        TextView titleView = (TextView) controllerView.findViewById(R.id.title);
        titleView.setText(getString(R.string.equalizer_sound_effect));

        this.soundEffectBox = (SelectBox) controllerView.findViewById(R.id.sound_effect_box);
        this.soundEffectBox.setOnClickListener(this);
        this.useEffectView = (TextView) rootView.findViewById(R.id.use_effect);
        this.useEffectView.setOnClickListener(this);

        this.adapter = new EffectAdapter(getLayoutInflater());
        this.adapter.setEffects(EffectProvider.getEffects());
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps two pages alive on each side, so neighbouring holders keep their bound views while
        // swiping.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setPageTransformer(false, new PageTransformer());
        this.viewPager.setAdapter(this.adapter);

        // Touches on the pager's parent are forwarded, so swipes in the margins around the pages
        // still turn them; nothing is consumed before viewPager exists.
        rootView.findViewById(R.id.viewpager_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager != null && viewPager.onTouchEvent(event);
            }
        });
        // Runs after the adapter is attached so that setCurrentItem has pages to select.
        refreshViews(true);

        // Asks for the permission on each creation with applyAfterPermission false, so a grant
        // turns effects on without changing the saved type. The next line then enables the effect
        // engine only if the permission is already held.
        requestAudioPermission(false);
        EffectManager.setEnabled(PermissionHelper.hasPermissions(JYEffectActivity.this, PERMISSIONS));
    }

    @Override
    public boolean applySkin(SkinAttributes attrs, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // The state list's colours depend on whether the primary and accent colours are equal.
            ColorStateList colorStateList = attrs.getPrimaryColor() == attrs.getAccentColor()
                    ? ColorStateUtil.createStateList(attrs.getExtraTextColor(), attrs.getTextColor())
                    : ColorStateUtil.createStateList(attrs.getTextColor(), attrs.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
        } else if ("applyButton".equals(tag)) {
            // The apply button gets a 20 dp corner radius and 1 dp shadow padding, both converted
            // to pixels.
            int r = DensityUtils.dpToPx(this, 20);
            int padding = DensityUtils.dpToPx(this, 1);
            Drawable gradientDrawable = DrawableUtils.createShadowDrawable(r, padding, attrs.getAccentColor(), attrs.getDividerColor());
            // Color.WHITE & 0x1aFFFFFF gives 0x1AFFFFFF, white with alpha 0x1A.
            Drawable normal = DrawableUtils.createRoundRect(attrs.getAccentColor(), Color.WHITE & 0x1aFFFFFF, r);
            ViewUtil.setBackground(view, ColorStateUtil.createStateDrawable(normal, gradientDrawable, null));
            ((TextView) view).setTextColor(ColorStateUtil.createStateList(Color.WHITE, attrs.getTextColor()));
        } else {
            // Any other tag is left to the base class; handled tags return true.
            return super.applySkin(attrs, tag, view);
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 12307) {
            // Offers the system settings dialog with the same request code, so returning from it
            // lands in onActivityResult.
            new PermissionSettingsDialog.PermissionDialogBuilder(JYEffectActivity.this).setDialogConfig(new PermissionDialogConfig(2)).setRequestCode(12307).build().show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the settings screen, the effect engine follows whether the permission is now held;
        // with it, effects are enabled as well.
        if (requestCode == 12307) {
            if (PermissionHelper.hasPermissions(JYEffectActivity.this, PERMISSIONS)) {
                EffectManager.setEnabled(true);
                enableEffect();
            } else {
                EffectManager.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The switch only needs the permission when turning on. Without it the request leaves the
        // saved type unchanged, while switching off needs no permission.
        if (view == this.soundEffectBox) {
            boolean on = MusicPreferences.getInstance().isEffectEnabled();
            if (!on && !PermissionHelper.hasPermissions(JYEffectActivity.this, PERMISSIONS)) {
                requestAudioPermission(false);
                return;
            }
            MusicPreferences.getInstance().setEffectEnabled(!on);
            refreshViews(false);
        } else {
            int currentEffect = viewPager.getCurrentItem();
            // On the saved type's own page the button toggles the enabled flag; turning it on
            // still needs the permission, requested so that a grant also saves this page.
            if (currentEffect == MusicPreferences.getInstance().getEffectType()) {
                if (MusicPreferences.getInstance().isEffectEnabled()) {
                    MusicPreferences.getInstance().setEffectEnabled(false);
                    refreshViews(false);
                } else {
                    if (!PermissionHelper.hasPermissions(JYEffectActivity.this, PERMISSIONS)) {
                        requestAudioPermission(true);
                        return;
                    }
                    MusicPreferences.getInstance().setEffectEnabled(true);
                    refreshViews(false);
                }
            } else {
                // On another page the button turns effects on and saves that page as the type,
                // first asking for the permission if it is missing.
                if (!PermissionHelper.hasPermissions(JYEffectActivity.this, PERMISSIONS)) {
                    requestAudioPermission(true);
                    return;
                }
                MusicPreferences.getInstance().setEffectEnabled(true);
                MusicPreferences.getInstance().setEffectType(currentEffect);
                refreshViews(false);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume, so state and visualizer callbacks arrive only
        // while the activity is in the foreground.
        EffectStateManager.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EffectStateManager.getInstance().register(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // The apply button and the spinning album follow the page now shown.
        onEffectStateChanged(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Holds its own copy of the effect list, replaced in full by setEffects.
     */
    private class EffectAdapter extends ItemAdapter {

        private List effects;
        LayoutInflater inflater;

        public EffectAdapter(LayoutInflater inflater) {
            this.effects = new ArrayList<>();
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return this.effects.size();
        }

        @Override
        public boolean isItemChanged(ItemAdapter.ItemHolder item) {
            EffectViewHolder holder = (EffectViewHolder) item;
            // A holder counts as changed when the effect at its position no longer equals the one
            // it last bound.
            return !((EffectItem) this.effects.get(item.getPosition())).equals(holder.effect);
        }

        @Override
        public void bindViewHolder(ItemAdapter.ItemHolder holder) {
            ((EffectViewHolder) holder).bind((EffectItem) this.effects.get(holder.getPosition()));
        }

        @Override
        public ItemAdapter.ItemHolder createViewHolder(int viewType) {
            // Inflated without a parent; the pager adds the view itself.
            return new EffectViewHolder(this.inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        public void setEffects(List effects) {
            this.effects.clear();
            // Copies the given list rather than keeping a reference to it, then notifies the
            // adapter.
            this.effects.addAll(effects);
            notifyDataSetChanged();
        }

        private class EffectViewHolder extends ItemAdapter.ItemHolder {
            EffectItem effect;
            TextView titleView;
            ImageView backgroundView;
            EffectView effectView;
            RotationalView albumView;

            public EffectViewHolder(View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(R.id.title);
                this.backgroundView = (ImageView) itemView.findViewById(R.id.effect_bg);
                this.effectView = (EffectView) itemView.findViewById(R.id.effectView);
                this.albumView = (RotationalView) itemView.findViewById(R.id.album);
                ((SquareFrameLayout) itemView.findViewById(R.id.square_layout)).setSquare(new SquareRatioMeasurer(0.68f));
            }

            public void bind(EffectItem effectItem) {
                this.effect = effectItem;
                // Passes 8 dp in pixels with the background image.
                AlbumArtHelper.loadCover(this.backgroundView, effectItem.background, DensityUtils.dpToPx(JYEffectActivity.this, 8));
                AlbumArtHelper.loadAlbumArt(this.albumView, effectItem.album);
                // At bind time only the page on screen spins its album; onEffectStateChanged
                // updates this when the page changes.
                this.albumView.setRotateEnabled(getPosition() == JYEffectActivity.this.viewPager.getCurrentItem());
                this.titleView.setText(effectItem.title);
                // The wave drawable is chosen by page position, not by the effect item.
                this.effectView.setEffectDrawable(getPosition());
                this.effectView.setColor(JYEffectActivity.this.getResources().getColor(effectItem.colorRes));
            }
        }
    }

    private static final class SquareRatioMeasurer implements SquareMeasurer.Measurer {
        private final float ratio;
        public SquareRatioMeasurer(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public int[] measureSquare(int parentWidth, int parentHeight) {
            // For a 1080 × 1500 parent, 1080 × 0.68 = 734.4, truncated to 734 and used as an exact
            // width and height.
            int min = (int) (Math.min(parentWidth, parentHeight) * ratio);
            return new int[]{
                    View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY)
            };
        }
    }
}
