/*
 * Lists the stored backups in a dialog sized to its content and restores the backup the user taps.
 * onCreateContentView sets up a vertical RecyclerView with the nested adapter, shows a loading
 * message, and asks BackupManager for the backups. The callback fills the adapter, then either
 * shows an empty-list message or clears the tip text. Tapping a row closes the dialog and passes
 * that BackupItem to BackupManager.restoreBackup. Each row holder takes its colours from the
 * current skin once, when it is created, and binds the name, date and formatted description for
 * each item.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backup.BackupItem;
import backup.BackupManager;

import app.adapter.ItemListAdapter;

import app.dialog.builder.BackupTextFormatter;

import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

import skin.SkinAttributes;
import app.theme.ThemeManager;

import app.base.BaseDialog;

import util.DateUtil;
import util.DrawableUtils;

/** 恢复备份弹窗 */
public class RecoveryListDialog extends BaseDialog {

  private RecoveryListAdapter adapter;
  private TextView tipView;

  public static RecoveryListDialog newInstance() {
    return new RecoveryListDialog();
  }

  @Override
  protected int getDialogWidth(Configuration configuration) {
    // Overrides the base width so the dialog is only as wide as its content.
    return ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  @Override
  protected View onCreateContentView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView =
        inflater.inflate(R.layout.dialog_recovery_list, container, false);
    RecyclerView recyclerView = contentView.findViewById(R.id.recovery_recycler_view);
    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    adapter = new RecoveryListAdapter(inflater);
          adapter.setItemClickListener(
              (data, view, position) -> {
                // Closes first, then restores. The cast relies on the adapter holding only the
                // BackupItems supplied by loadBackups.
                dismiss();
                BackupManager.getInstance().restoreBackup(activity, (BackupItem) data);
              });
    recyclerView.setAdapter(adapter);

    tipView = contentView.findViewById(R.id.recovery_tip_view);
    // The loading text stays until the loadBackups callback replaces it.
    tipView.setText(R.string.common_loading);
    BackupManager.getInstance()
        .loadBackups(
            backupItems -> {
                  adapter.setItems(backupItems);
                  // Counts after setItems so that the message matches what the list really shows;
                  // an empty string keeps the tip view but shows nothing.
                  if (adapter.getItemCount() == 0) {
                    tipView.setText(R.string.list_backup_empty);
                  } else {
                    tipView.setText("");
                  }
                });
    return contentView;
  }

  static class RecoveryListAdapter extends ItemListAdapter {

    public RecoveryListAdapter(LayoutInflater inflater) {
      super(inflater);
    }

    @Override
    public RecoveryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated with the parent and without attaching, so the row's layout params are resolved
      // against the RecyclerView.
      return new RecoveryListViewHolder(
          this, inflater.inflate(R.layout.dialog_recovery_list_item, parent, false));
    }
  }

  static class RecoveryListViewHolder extends ItemListAdapter.ItemHolder {
    private final TextView titleView;
    private final TextView dateView;
    private final TextView descView;

    public RecoveryListViewHolder(ItemListAdapter adapter, View itemView) {
      super(adapter, itemView);
      titleView = itemView.findViewById(R.id.item_title);
      dateView = itemView.findViewById(R.id.item_date);
      descView = itemView.findViewById(R.id.item_des);
      // The skin is read once here; refreshView does nothing, so an existing row is not repainted
      // by that call.
      SkinAttributes skinAttributes = ThemeManager.getInstance().getCurrentSkin();
      titleView.setTextColor(skinAttributes.getTextColor());
      dateView.setTextColor(skinAttributes.getTextColor());
      descView.setTextColor(skinAttributes.getTextColor());
      itemView.setBackground(
          DrawableUtils.createBackground(Color.TRANSPARENT, skinAttributes.getBackgroundColor()));
    }

    @Override
    public void refreshView() {}

    @Override
    public void bindData(Object object) {
      // The cast assumes every item the adapter binds is a BackupItem.
      bindBackup((BackupItem) object);
    }

    public void bindBackup(BackupItem backup) {
      titleView.setText(backup.getName());
      // Only the day part of the backup time is shown, in the form yyyy-MM-dd.
      dateView.setText(DateUtil.format(backup.getTime(), "yyyy-MM-dd"));
      descView.setText(BackupTextFormatter.format(backup));
    }
  }
}
