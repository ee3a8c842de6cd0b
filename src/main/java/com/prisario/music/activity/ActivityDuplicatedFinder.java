/*
 * Finds groups of duplicate songs, shows them in a list and lets the user select songs and delete
 * them. The screen observes two LiveData streams from a DuplicateFinderViewModel. The scan state
 * switches the flipper between a progress page while scanning and the result list once the scan
 * ends. The selected songs drive the select-all label, a refresh of every row and the delete
 * button. A scan starts only when the ViewModel has not loaded yet. Back is intercepted with a
 * confirm dialog while a scan runs, and a change to the music list starts a fresh scan through
 * reload.
 */
package com.prisario.music.activity;

import builder.DefaultMusicSetBuilder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DuplicateFinderAdapter;
import controller.DuplicateFinderViewModel;
import app.ui.EmptyStateView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareScale;

import dialog.DialogHelper;
import dialog.MessageDialog;

import app.dialog.builder.DialogBuilders;

import app.dialog.CommonDialog;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;

import app.math.MathUtils;

import skin.SkinAttributes;

import util.ClickGuard;
import util.ColorStateUtil;
import util.DeviceUtil;
import util.DrawableUtils;
import util.StatusBarUtil;

public class ActivityDuplicatedFinder extends BaseActivity {
    private RecyclerView recyclerView;

    private EmptyStateView emptyViewHelper;
    private DuplicateFinderAdapter adapter;

    private DuplicateFinderViewModel viewModel;

    private View deleteView;

    private View selectLayout;

    private View selectAllView;

    private TextView selectText;

    private MusicScanProgressView progressView;
    /**
     * Child 0 is shown while a scan runs and child 1 once it has ended; only the scan-state
     * observer switches between them.
     */
    private ViewFlipper flipper;
    private TextView statusText;
    private TextView percentText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Obtained through ViewModelProvider, so the same instance, with its scan state and
        // selection, outlives configuration changes such as rotation.
        viewModel = new ViewModelProvider(this).get(DuplicateFinderViewModel.class);

        StatusBarUtil.applyStatusBarSpace(findViewById(R.id.status_bar_space));
        ((Toolbar) this.findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> this.onBackPressed());

        // 初始化 RecyclerView
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is handed the ViewModel itself rather than a list; its rows are filled later
        // through setGroups when a scan finishes.
        adapter = new DuplicateFinderAdapter(this.getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);

        emptyViewHelper = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyViewHelper.setEmptyText(getString(R.string.music_empty));

        selectLayout = view.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = view.findViewById(R.id.duplicated_finder_select_all);
        // The tap only changes the selection in the ViewModel; the icon, label and rows update
        // from the selectedMusics observer below.
        selectAllView.setOnClickListener(v -> {
            viewModel.toggleSelectAll();
        });
        selectText = view.findViewById(R.id.duplicated_finder_select_text);

        deleteView = view.findViewById(R.id.duplicated_finder_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when ClickGuard.allowClick returns true and the current
                // selection is neither null nor empty.
                if (ClickGuard.allowClick()) {
                    var musics = viewModel.getSelectedMusics().getValue();
                    if (musics != null && !musics.isEmpty()) {
                        // The selection is copied into a new ArrayList, so the dialog builder
                        // holds its own list rather than the LiveData's instance.
                        CommonDialog.newInstance(1, new DefaultMusicSetBuilder().setMusics(new ArrayList<>(musics))).show(getSupportFragmentManager(), null);
                    }
                }
            }
        });

        flipper = view.findViewById(R.id.duplicated_finder_flipper);
        statusText = view.findViewById(R.id.duplicated_finder_text);
        percentText = view.findViewById(R.id.duplicated_finder_percent);
        progressView = view.findViewById(R.id.duplicated_finder_progress);
        // Sizing only applies when the progress view sits directly in a SquareFrameLayout;
        // otherwise its layout size is left as it is.
        if(progressView.getParent() instanceof SquareFrameLayout) {
            var parent = (SquareFrameLayout) progressView.getParent();
            var k = 1f;
            var screenWidth = DeviceUtil.getScreenWidth(this);
            // Widths up to 320 keep a scale of 1 and widths above 600 get 0.6. In between, k is
            // blended from 0.6 to 1 using 1 minus the square of the width's progress from
            // MathUtils.toProgress; a progress of 0.5 gives 1 - 0.25 = 0.75 passed to
            // fromProgress.
            if(screenWidth > 320) {
                if (screenWidth > 600) {
                    k = 0.6f;
                } else {
                    float value = MathUtils.toProgress(320f, 600f, (float) screenWidth);
                    k = MathUtils.fromProgress(0.6f, 1f, 1 - value * value);
                }
            }
            parent.setSquare(new SquareScale(k));
        }

        viewModel.getScanState().observe(this, state -> {
            if(state.running) {
                if(flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                progressView.startScanAnimation();
                // current is treated as zero-based, so current 0 of total 3 shows (1 / 3) * 100 =
                // 33.3, cut to 33%. The text is left unchanged once current reaches total.
                if (state.current < state.total) {
                    percentText.setText((int) ((state.current + 1) / (float) state.total * 100) + "%");
                }
                if(state.music != null) {
                    statusText.setText(state.music.getTitle());
                }
            } else {
                // After a scan, the empty view and the select and delete bars are toggled together
                // from the adapter's item count, so the bars never show over an empty result.
                if(flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);
                }
                progressView.stopScanAnimation();
                adapter.setGroups(state.groups);
                if (adapter.getItemCount() == 0) {
                    emptyViewHelper.show();
                    selectLayout.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                } else {
                    emptyViewHelper.hide();
                    selectLayout.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getSelectedMusics().observe(this, (musics) -> {
            int selected = musics.size();
            selectText.setText(getString(R.string.duplicated_finder_select_all, selected));
            // Select-all state comes from the ViewModel, every row is rebound so its check state
            // matches, and delete is enabled only when at least one song is selected.
            selectAllView.setSelected(viewModel.isAllSelected());
            adapter.refreshAll();
            deleteView.setEnabled(selected > 0);
        });
        // A recreated activity reuses the scan the ViewModel already ran or is running instead of
        // starting another.
        if(!viewModel.isLoaded()) {
            viewModel.startScan();
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("MusicScanProgressView".equals(tag)) {
            var progress = (MusicScanProgressView) view;
            progress.setColor(skinAttributes.getPrimaryColor());
            return true;
        } else if("buttonConfirm".equals(tag)) {
            var button = (TextView) view;
            button.setTextColor(ColorStateUtil.createColorStateList(0xFFFFFFFF, 0x80FFFFFF));
            // The enabled entry must be added first: StateListDrawable uses the first matching
            // entry and the empty state set matches any state, so disableBg serves as the
            // fallback.
            Drawable primaryBg = DrawableUtils.roundRect(skinAttributes.getPrimaryColor(), 0x33FFFFFF, 1000);
            Drawable disableBg = DrawableUtils.roundRectSolid(1000, skinAttributes.isNightMode() ? 0x26000000 : 0x33FFFFFF);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(ColorStateUtil.STATE_ENABLED, primaryBg);
            stateListDrawable.addState(new int[0], disableBg);
            stateListDrawable.setState(ColorStateUtil.STATE_PRESSED);
            button.setBackground(stateListDrawable);
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);

    }

    @Override
    public void onBackPressed() {
        // While a scan is running, back asks for confirmation instead of leaving; otherwise it
        // behaves normally.
        var state = viewModel.getScanState().getValue();
        if(state != null && state.running) {
            if(ClickGuard.allowClick()) {
                showExitDialog();
            }
            return;
        }
        super.onBackPressed();

    }

    private void showExitDialog() {
        MessageDialog.Builder builder = DialogBuilders.newBuilder(this);
        builder.title = getString(R.string.exit);
        builder.message = getString(R.string.scan_interrupt);
        builder.negativeText = this.getString(R.string.cancel);
        builder.positiveText = this.getString(R.string.exit);
        // Confirming dismisses the dialog and then finishes the activity, abandoning the running
        // scan.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            finish();
        };
        MessageDialog.show(ActivityDuplicatedFinder.this, builder);
    }

    @Override
    protected void onDestroy() {
        // Dialogs tied to this activity are dismissed before it is destroyed.
        DialogHelper.dismissAll(this);
        super.onDestroy();
    }

    public void reloadDuplicates() {
        viewModel.reload();
    }

    /** Songs were deleted (here or elsewhere): scan the library again. */
    @Override
    public void onMusicListChanged() {
        reloadDuplicates();
    }
}
