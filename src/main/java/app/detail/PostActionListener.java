package app.detail;

import android.app.AlertDialog;
import android.view.View;

import app.net.ResultCallback;
import app.actionsheet.ActionSheetHolder;
import app.toppage.JsonApiFetcher;
import app.viewer.DialogClickListener2;
import app.viewer.MainActivityBase;

import jp.quasatro.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

import tkmv.model.ListItem;

/**
 * Actions for one image. Every mode dismisses the sheet before acting on the item.
 */
public final class PostActionListener implements View.OnClickListener {
    public final int mode;
    public final ActionSheetHolder qa;
    public final AdDialogHelper owner;
    public final ListItem data;

    public PostActionListener(ActionSheetHolder actionSheetHolder, AdDialogHelper settingsMenu, ListItem listItem, int i) {
        this.mode = i;
        this.qa = actionSheetHolder;
        this.owner = settingsMenu;
        this.data = listItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        ListItem data = this.data;
        AdDialogHelper owner = this.owner;
        ActionSheetHolder qa = this.qa;
        switch (mode) {
            case 0:
                qa.dismiss();
                // A fresh AdDialogHelper with 4 is built per action. Only the activity is taken from
                // owner. The privacy value is paired with its display label.
                new AdDialogHelper(owner.activity, 4).updateImagePrivacy("friends", data, "友人向け");
                return;
            case 1:
                qa.dismiss();
                new AdDialogHelper(owner.activity, 4).updateImagePrivacy("everyone", data, "全体向け");
                return;
            case 2:
                {
                    // make this image the primary profile image
                    qa.dismiss();
                    AdDialogHelper settingsMenu = new AdDialogHelper(owner.activity, 4);
                    MainActivityBase activity = settingsMenu.activity;
                    // The image id is appended to the path, so the request targets this one image.
                    String url = "https://api.mixi-platform.com/2/people/images/@me/@self/" + data.id;
                    try {
                        JSONObject object = new JSONObject();
                        // The request body is {"primary":true}.
                        object.put("primary", true);
                        String body = object.toString();
                        new JsonApiFetcher(activity).post(url, body, "application/json-rpc; charset=UTF-8", new ResultCallback(11, settingsMenu));
                        // The networking flag is set only after the post has been issued.
                        activity.setMNetworking(true);
                    } catch (JSONException e) {
                        MyLog.e(e);
                    }
                    return;
                }
            // Mode 3, and any other value, asks before removing the image.
            default:
                qa.dismiss();
                // Removal happens only from the positive button, which passes the item to
                // DialogClickListener2 with 14.
                new AlertDialog.Builder(owner.activity).setTitle("一覧から削除").setMessage("この画像を一覧から削除してよろしいですか？").setPositiveButton("削除する", new DialogClickListener2(owner, 14, data)).setNegativeButton("キャンセル", null).create().show();
                return;
        }
    }
}
