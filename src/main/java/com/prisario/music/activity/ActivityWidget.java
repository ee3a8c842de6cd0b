/*
 * Lists the available app widgets and, when one is tapped, asks AppWidgetAddHelper to add its
 * provider. The items come from WidgetManager.getWidgetItems and are shown in a vertical
 * RecyclerView with 8dp spacing. The helper is registered in initView and unregistered in
 * onDestroy. The toolbar gets the settings menu only when UiHelper.enabled is true.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.widget.ui.AppWidgetAddHelper;

import app.billing.UiHelper;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.ThemeUtil;

import listener.ItemClickListener;

import decoration.GridSpacingDecoration;

import widget.WidgetItem;
import widget.WidgetManager;

import util.ClickGuard;
import util.DensityUtils;
import util.StatusBarUtil;

import app.adapter.ItemListAdapter;
import app.adapter.WidgetAdapter;

public class ActivityWidget extends BaseActivity {

    private AppWidgetAddHelper widgetAddHelper;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (UiHelper.enabled) {
            toolbar.inflateMenu(R.menu.menu_activity_setting);
        }
        ThemeUtil.applyToolbarTheme(toolbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(this, 8f)));
        ItemListAdapter adapter = new WidgetAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetManager.getWidgetItems());
        adapter.setItemClickListener(itemClickListener);
        widgetAddHelper = new AppWidgetAddHelper(this);
        widgetAddHelper.register();
    }

    private final ItemClickListener<WidgetItem> itemClickListener = new ItemClickListener<WidgetItem>() {
        @Override
        public void onItemClick(WidgetItem item, View v, int position) {
            // The add request is skipped whenever ClickGuard.canClick returns false.
            if (ClickGuard.canClick()) {
                widgetAddHelper.requestAddWidget(item.getProvider());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // widgetAddHelper is only assigned in initView, so it can still be null here.
        if (widgetAddHelper != null) {
            widgetAddHelper.unregister();
        }
    }
}
