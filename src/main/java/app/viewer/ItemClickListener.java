/*
 * Handles a tap on an action-sheet item for a selected list entry. The kind picks the action:
 * multi-select, a URL job through MessageRepository, opening the entry's community page, or a
 * report confirmation dialog. Every action first dismisses the sheet and reaches the main activity
 * through the owning ContextMenuHelper.
 */
package app.viewer;

import android.app.AlertDialog;
import android.view.View;

import app.handlers.DispatchRunnable;
import app.io.MessageRepository;
import app.actionsheet.ActionSheetHolder;

import java.util.HashMap;

import jp.quasatro.util.TkUtil;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

public final class ItemClickListener implements View.OnClickListener {
   public final int kind;
   public final ActionSheetHolder qa;
   public final ContextMenuHelper owner;
   public final ListItem selectedData;

   /**
    * This shorter constructor always uses kind 2, the community-page action.
    */
   public ItemClickListener(ActionSheetHolder qa, ListItem selectedData, ContextMenuHelper owner) {
      super();
      this.kind = 2;
      this.qa = qa;
      this.selectedData = selectedData;
      this.owner = owner;
   }

   public ItemClickListener(ActionSheetHolder qa, ContextMenuHelper owner, ListItem selectedData, int kind) {
      super();
      this.kind = kind;
      this.qa = qa;
      this.owner = owner;
      this.selectedData = selectedData;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.qa.dismiss();
         this.owner.activity.showMultiSelectActivity(this.selectedData);
         break;
      case 1: {
         ListItem selected = this.selectedData;
         this.qa.dismiss();
         MessageRepository taskHolder = new MessageRepository(this.owner.activity, 21);
         // The job gets a one-element URL array and a callback that carries the same selected
         // item.
         taskHolder.processSelectedUrls(new String[]{selected.url}, new DispatchRunnable(taskHolder, 18, selected));
         break;
      }
      case 2: {
         this.qa.dismiss();
         // Example: a URL whose query holds comm_id=42 leads to a community page address ending in
         // id=42; without that key the tap only dismisses the sheet.
         HashMap params = TkUtil.INSTANCE.getParamsFromUrl(this.selectedData.url);
         if (params.containsKey("comm_id")) {
            String communityUrl = "https://mixi.jp/view_community.pl?id=" + (String)params.get("comm_id");
            // The last two fields are left as empty strings.
            ListItem communityItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, this.selectedData.title, communityUrl, "", "");
            this.owner.activity.doDownloadByThread(communityItem);
         }
         break;
      }
      // Kinds other than 0, 1 and 2 land here. Yes runs a kind-1 DialogClickListener2 for the
      // item; No has no listener, so it only closes the dialog.
      default: {
         ListItem selected = this.selectedData;
         this.qa.dismiss();
         AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
         builder.setTitle("通報確認");
         builder.setMessage("mixiの運営に通報するための画面を開きます。よろしいですか？");
         builder.setPositiveButton("はい", new DialogClickListener2(selected, 1, this.owner));
         builder.setNegativeButton("いいえ", null);
         builder.show();
         break;
      }
      }

   }
}
