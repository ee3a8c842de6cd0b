/*
 * Offers video folder sort choices. createMenuItems checks whichever of the three sort keys
 * matches the stored setting. A click stores the new key and reverse flag through applySort, which
 * then posts an event on the EventBus.
 */
package app.dialog;

import free.mediaplayer.mp3.audio.music.R;

import bus.EventBus;
import event.EventMessage;
import app.base.MenuItems;
import settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class VideoSortDialog2 extends SortDialogBase {
   public static VideoSortDialog2 newInstance() {
      return new VideoSortDialog2();
   }

   /**
    * A null sort keeps the stored key and changes only the reverse flag; the event is posted after
    * both settings are written.
    */
   private static void applySort(String sort, boolean reverse) {
      if(sort != null) {
         AppSettings.getInstance().setVideoFolderSort(sort);
      }

      AppSettings.getInstance().setVideoFolderSortReverse(reverse);
      EventBus.getInstance().post(EventMessage.obtain(1, -1));
   }

   @Override
   protected List createMenuItems() {
      String sort = AppSettings.getInstance().getVideoFolderSort();
      ArrayList items = new ArrayList();
      items.add(SortDialogBase.SortItemBuilder.createChecked(R.string.video_sort_name, "video_folder_name".equals(sort))
            .setIcon(R.drawable.vector_menu_sort_a_z));
      items.add(SortDialogBase.SortItemBuilder.createChecked(R.string.video_sort_date, "video_folder_date".equals(sort))
            .setIcon(R.drawable.vector_menu_sort_date));
      items.add(SortDialogBase.SortItemBuilder.createChecked(R.string.video_sort_amount, "video_folder_amount".equals(sort))
            .setIcon(R.drawable.vector_menu_sort_album_number));
      // The reverse item carries no check mark, so the current reverse state is not shown in the
      // menu.
      items.add(SortDialogBase.SortItemBuilder.create(R.string.video_sort_reverse_all)
            .setIcon(R.drawable.vector_menu_sort_reverse));
      return items;
   }

   @Override
   protected void onMenuItemClick(MenuItems.MenuItem2 item) {
      this.dismiss();

      if(item.getTitleResId() == R.string.video_sort_name) {
         // Choosing any key also resets reverse to false; for example, picking date after a
         // reversed name sort gives plain date order.
         applySort("video_folder_name", false);
         return;
      } else if(item.getTitleResId() == R.string.video_sort_date) {
         applySort("video_folder_date", false);
         return;
      } else if(item.getTitleResId() == R.string.video_sort_amount) {
         applySort("video_folder_amount", false);
         return;
      } else if(item.getTitleResId() == R.string.video_sort_reverse_all) {
         // Flips the stored reverse flag and keeps the current key.
         applySort((String)null, !AppSettings.getInstance().isVideoFolderSortReverse());
         return;
      }
   }
}
