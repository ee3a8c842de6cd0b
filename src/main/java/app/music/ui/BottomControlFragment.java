/*
 * Expanded bottom control bar that adds album artwork, a favorite toggle, a play-queue shortcut
 * and a themed seek bar to the controls inherited from MainControlFragment. The base class
 * supplies the shared views and currentMusic, and this subclass fills them in through bindExtra
 * and initExtraViews. onViewCreated tags views, and applySkin maps each tag to a color or
 * background for the light or dark theme, falling back to the base class for tags it does not
 * handle. onThemeChanged also reloads the artwork, except on its first call.
 */
package app.music.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import app.audio.AudioController;
import app.dialog.builder.FavoriteAnimator;
import image.ImageLoader;
import skin.SkinAttributes;
import util.ColorStateUtil;
import util.DrawableUtils;

import free.mediaplayer.mp3.audio.music.R;

/**
 * 底部展开控制栏 Fragment，展示专辑封面、收藏按钮、上一首/播放暂停/下一首、播放队列按钮，
 * 以及进度条（SeekBar）。作为 MainControlFragment 的子类，复用大部分公共逻辑。
 */
public class BottomControlFragment extends MainControlFragment {

    /**
     * False until the first onThemeChanged call, which only flips it, so artwork reloads happen
     * from the second theme change onward.
     */
    private boolean firstBind;

    public static BottomControlFragment newInstance() {
        BottomControlFragment fragment = new BottomControlFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * 收藏状态绑定：控制收藏按钮选中态和专辑封面加载。
     */
    @Override
    protected void bindExtra(Music music) {
        // The favorite icon uses a selector drawable, so its selected state shows the song's
        // favorite status.
        leftView.setSelected(music.isFavorite());
        ImageLoader.loadMusicArtwork(albumView, music, 0);
    }


    @Override
    protected void initExtraViews() {
        previousView.setImageResource(R.drawable.vector_previous);
        nextView.setImageResource(R.drawable.vector_next);
        playPauseView.setImageResource(R.drawable.vector_play_pause_selector);

        // This tag routes the view to the favoriteIcon branch of applySkin.
        leftView.setTag("favoriteIcon");
        leftView.setImageResource(R.drawable.vector_bottom_favorite_selector);
        leftView.setOnClickListener(v -> {
            // The favorite animation plays only when toggleFavorite returns true; a false result
            // leaves the icon unanimated.
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                FavoriteAnimator.getInstance().play(v);
            }
        });
        rightView.setImageResource(R.drawable.vector_menu_queue);
        rightView.setOnClickListener(v -> ActivityPlayQueue.start(activity));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // applySkin dispatches on these tag strings, and they are set before super.onViewCreated
        // so they are already in place when the base setup runs. Tags this class does not match,
        // such as itemTextColor, fall through to the base applySkin.
        previousView.setTag("itemTextColor");
        playPauseView.setTag("itemTextColor");
        nextView.setTag("itemTextColor");
        rightView.setTag("itemTextColor");
        titleView.setTag("itemTextColor");
        artistView.setTag("itemTextExtraColor");
        view.findViewById(R.id.main_control_back).setTag("bottomBackImage");
        view.setTag("bottomExpandedView");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                // The track background is translucent black on light themes and translucent white
                // on dark ones; the progress part uses the theme color in both cases.
                int color = skinAttributes.isLightTheme() ? 0x1A000000 : 0x33FFFFFF;
                ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(color, skinAttributes.getThemeColor(), 4));
                ((SeekBar) view).setThumbColor(skinAttributes.isLightTheme() ? skinAttributes.getThemeColor() : Color.WHITE);
            }
            // Returns true for the seekBar tag even when the view is not a SeekBar, so the base
            // class never handles that tag.
            return true;
        }
        if ("favoriteIcon".equals(tag)) {
            // The tint list is built by ColorStateUtil from the theme icon color and a fixed red.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(skinAttributes.getIconColor(), 0xFFFF5A5A));
            return true;
        }
        if ("bottomExpandedView".equals(tag)) {
            if (skinAttributes.isLightTheme()) {
                view.setBackgroundResource(R.drawable.bottom_shader);
            } else {
                // Dark themes get a translucent black background color instead of the shader
                // drawable.
                view.setBackgroundColor(0x33000000);
            }
            return true;
        }
        if ("bottomBackImage".equals(tag)) {
            int color = skinAttributes.isLightTheme() ? 0x99000000 : Color.WHITE;
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        // 首次回调不重新加载封面
        if (!firstBind) {
            firstBind = true;
            return;
        }
        // Without a current song only the flag logic runs; otherwise the artwork is reloaded on
        // every theme change after the first.
        if (currentMusic != null) {
            ImageLoader.loadMusicArtwork(albumView, currentMusic, 0);
        }
    }
}
