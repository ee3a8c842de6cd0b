/*
 * Builds the side-drawer menu. onViewCreated wires every entry to onClick and fills the
 * sleep-timer, equalizer and shuffle indicators from AudioController, EqualizerManager and
 * MusicPreferences. It then registers with the drawer, the sleep listener list and the EventBus.
 * Later updates arrive through onEvent, onTimerStateChanged, onEqualizerChanged and
 * refreshRepeatMode, which all write into views captured in onViewCreated, so they depend on it
 * having run first. onDestroyView undoes the three registrations, and each opening of the drawer
 * restarts the app-wall animation.
 */
package app.music.ui;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.appwall.AppWallSidebarAnimLayout;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.video.activity.VideoMainActivity;
import com.lb.library.AndroidUtil;

import app.audio.AudioController;
import app.audio.MusicUtil;
import base.BaseFragment;
import app.billing.AppLifecycle;
import app.billing.UiHelper;
import app.dialog.SleepTimerDialog;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.PermissionHelper;
import app.equalizer.EqualizerManager;
import app.equalizer.EqualizerModel;
import event.PresetEvent;
import app.event.HiddenFoldersEvent;
import app.event.SidebarRefreshEvent;
import bus.EventBus;
import bus.Subscribe;
import app.giftwall.GiftWallManager;
import app.playmode.PlayMode;
import app.playmode.PlayModeIcons;
import skin.SkinAttributes;
import app.theme.ThemeManager;
import app.theme.ThemeViewApplier;
import util.ClickGuard;
import util.ViewUtil;

import free.mediaplayer.mp3.audio.music.R;

/**
 * 更多（侧滑菜单）页面 Fragment。
 *
 * <p>承载侧滑菜单中的功能入口（播放队列、视频、均衡器、随机模式、扫描、
 * 睡眠定时、驾驶模式、隐藏文件夹、桌面小部件、皮肤、设置、礼物墙、退出）。
 *
 * <p><b>操作：</b><br>
 * - 点击各项入口跳转到对应功能<br>
 * - 根据睡眠定时器 / 均衡器 / 隐藏文件夹 / 侧边栏刷新事件更新对应控件<br>
 * - 播放模式变化时刷新随机图标<br>
 * - 抽屉打开时播放广告墙动画（{@link AppWallSidebarAnimLayout#startAnim()}）<br>
 * - 销毁视图时注销事件总线 / 定时器监听器 / {@link DrawerLayout.DrawerListener} 监听器</p>
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener, AudioController.PlayerListener,
        DrawerLayout.DrawerListener {

    /**
     * Shows the remaining sleep time or the after-timer action label, and is emptied when the
     * timer finishes.
     */
    private TextView sleepTimeText;
    /**
     * Holds the name of the active equalizer preset, or is empty when the equalizer is off.
     */
    private TextView equalizerTipsText;
    /**
     * refreshRepeatMode sets this to the icon for the controller's current audio mode.
     */
    private ImageView shuffleImage;
    private AppWallSidebarAnimLayout appWallLayout;
    /**
     * Only set when hosted by MainActivity and stays null otherwise, which is why onDestroyView
     * checks it before removing the listener.
     */
    private DrawerLayout drawerLayout;
    /**
     * Kept so SidebarRefreshEvent can toggle the gift-wall entry together with appWallLayout.
     */
    private View giftwallView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // HiddenFoldersEvent carries the new visibility, and the entry is hidden when isShown() is
        // false. The rootView check skips events that arrive while no view exists.
        if (event instanceof HiddenFoldersEvent) {
            if (rootView != null) {
                ViewUtil.setGone(rootView.findViewById(R.id.slidingmenu_hidden_folders), !((HiddenFoldersEvent) event).isShown());
            }
        } else if (event instanceof PresetEvent) {
            // Uses the same display rule as onEqualizerChanged, but applies it for every preset
            // event without checking what changed.
            if (EqualizerManager.getInstance().isEnabled()) {
                EqualizerModel equalizerModel = EqualizerManager.getInstance().getEqualizer();
                equalizerTipsText.setText(equalizerModel.getPreset().getName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        } else if (event instanceof SidebarRefreshEvent) {
            // Both the gift-wall entry and the app-wall layout follow the shared UiHelper.enabled
            // flag.
            ViewUtil.setGone(giftwallView, !UiHelper.enabled);
            ViewUtil.setGone(appWallLayout, !UiHelper.enabled);
        }
    }

    @Override
    public void refreshRepeatMode() {
        PlayMode audioMode = AudioController.getInstance().getAudioMode();
        shuffleImage.setImageResource(PlayModeIcons.getModeIcon(audioMode));
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        shuffleImage = view.findViewById(R.id.slidingmenu_shuffle_image);
        appWallLayout = view.findViewById(R.id.appwall_anim_layout);
        if (activity instanceof MainActivity) {
            drawerLayout = ((MainActivity) activity).getDrawerLayout();
            drawerLayout.addDrawerListener(this);
        }
        view.findViewById(R.id.slidingmenu_queue).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_video).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_shuffle).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_scan).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_sleep).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_drive).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_hidden_folders).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_widget).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_skin).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_setting).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_giftwall).setOnClickListener(this);
        view.findViewById(R.id.slidingmenu_quit).setOnClickListener(this);
        giftwallView = view.findViewById(R.id.slidingmenu_giftwall);
        giftwallView.setOnClickListener(this);
        sleepTimeText = view.findViewById(R.id.slidingmenu_sleep_surplus_time);
        equalizerTipsText = view.findViewById(R.id.sliding_menu_equalizer_tips);
        // Initial state is pushed by calling the handlers directly with constructed events, so the
        // menu is correct before any real event arrives. The preference defaults to showing the
        // hidden-folders entry.
        boolean visible = MusicPreferences.getInstance().getBoolean("show_hidden_folders", true);
        onEvent(new HiddenFoldersEvent(visible));
        onEvent(new SidebarRefreshEvent());
        refreshRepeatMode();
        // Registers for future timer changes, then paints the current state once with the
        // controller's state and remaining time.
        AudioController.getInstance().addSleepListener(this);
        onTimerStateChanged(AudioController.getInstance().getSleepTimerState(), AudioController.getInstance().getRemainingTime());
        // Called directly so the equalizer label is filled at creation. Whether it updates depends
        // on this constructed event reporting an enabled or preset change.
        onEqualizerChanged(new EqualizerModel.EqualizerEvent(true, false, false, false));
        // Registration comes last, after every view field is assigned, so bus callbacks never see
        // an unbound field.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onTimerStateChanged(int state, long remaining) {
        // Only the three listed states are handled. Any other state leaves the text unchanged.
        switch (state) {
            case AudioController.SLEEP_COUNTING:
                sleepTimeText.setText(MusicUtil.formatTime(remaining));
                break;
            case AudioController.SLEEP_WAIT_SONG_END:
                // An after-timer operation of 0 shows the stop label, and any other value shows
                // the exit label.
                if (MusicPreferences.getInstance().getAfterTimerOperation() == 0) {
                    sleepTimeText.setText(R.string.sleep_end_stop);
                } else {
                    sleepTimeText.setText(R.string.sleep_end_exit);
                }
                break;
            case AudioController.SLEEP_FINISHED:
                sleepTimeText.setText("");
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Each branch returns after launching its target. The sleep branch returns only when
        // ClickGuard allows it, and the last two branches simply reach the end of the method.
        int id = view.getId();
        if (id == R.id.slidingmenu_queue) {
            // The play queue, and likewise hidden folders, open only through
            // PermissionHelper.runWithPermission, which is handed the launch lambda.
            PermissionHelper.runWithPermission(activity, true, () -> ActivityPlayQueue.start(activity));
            return;
        } else if (id == R.id.slidingmenu_video) {
            VideoMainActivity.start(activity);
            return;
        } else if (id == R.id.slidingmenu_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
            return;
        } else if (id == R.id.slidingmenu_shuffle) {
            // Asks PlayModeIcons for the following random mode and applies it to the controller.
            // The icon here is not changed directly.
            PlayMode audioMode = PlayModeIcons.nextRandomMode();
            AudioController.getInstance().setAudioMode(audioMode);
            return;
        } else if (id == R.id.slidingmenu_scan) {
            ScanMusicActivity.start(activity, true);
            return;
        } else if (id == R.id.slidingmenu_sleep) {
            if (ClickGuard.canClick()) {
                // Guarded by ClickGuard.canClick(). When the guard refuses, the tap does nothing.
                SleepTimerDialog.newInstance().show(getParentFragmentManager(), null);
                return;
            }
        } else if (id == R.id.slidingmenu_drive) {
            ActivityDriveMode.start(activity);
            return;
        } else if (id == R.id.slidingmenu_hidden_folders) {
            PermissionHelper.runWithPermission(activity, true, () -> ActivityHiddenFolders.launch(activity));
            return;
        } else if (id == R.id.slidingmenu_widget) {
            AndroidUtil.start(activity, ActivityWidget.class);
            return;
        } else if (id == R.id.slidingmenu_skin) {
            AndroidUtil.start(activity, ActivityTheme.class);
            return;
        } else if (id == R.id.slidingmenu_setting) {
            AndroidUtil.start(activity, ActivitySetting.class);
            return;
        } else if (id == R.id.slidingmenu_giftwall) {
            GiftWallManager.getInstance().open(getContext());
        } else if (id == R.id.slidingmenu_quit) {
            // The exit runs only inside the confirmation callback passed to
            // PermissionHelper.confirmExit.
            PermissionHelper.confirmExit(activity, () -> new AppLifecycle().exit());
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the three registrations made in onViewCreated. The drawer comes from the
        // activity, so its listener must be removed here or it would keep calling into this
        // destroyed view.
        EventBus.getInstance().unregister(this);
        AudioController.getInstance().removeSleepListener(this);

        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Runs each time the drawer finishes opening, so the app-wall animation restarts on every
        // open.
        appWallLayout.startAnim();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Subscribe
    public void onEqualizerChanged(EqualizerModel.EqualizerEvent equalizerEvent) {
        EqualizerModel equalizerModel = EqualizerManager.getInstance().getEqualizer();
        // Only an enabled-state or preset change rewrites the label. Other equalizer changes leave
        // it as it is.
        if (equalizerEvent.isEnabledChanged() || equalizerEvent.isPresetChanged()) {
            if (EqualizerManager.getInstance().isEnabled()) {
                equalizerTipsText.setText(equalizerModel.getPreset().getName(activity));
            } else {
                equalizerTipsText.setText("");
            }
        }
    }


    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // The background tag expects an ImageView and replaces its drawable with one built from
        // the skin.
        if ("leftBackgroundColor".equals(tag)) {
            ((ImageView) view).setImageDrawable(skinAttributes.createDrawable());
        } else if ("leftMenuTextColor".equals(tag)) {
            // Light skins use a fixed color constant for icons and the app-wall layout, while
            // TextViews always take the skin text color.
            int color = skinAttributes.isLight() ? -10461088 : skinAttributes.getTextColor();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(color, 1));
            } else if (view instanceof AppWallAnimLayout) {
                ((ThemeViewApplier) ThemeManager.getInstance().getSkinAwareItem()).tintViewRecursive(view, color);
            }
        } else {
            // Unknown tags return false so the caller can handle them. Both known tags return true
            // even when the view type matches none of the branches.
            return false;
        }
        return true;
    }
}
