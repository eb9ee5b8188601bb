/*
 * Handles clicks on help-menu rows, where the int given at construction picks one of five actions,
 * each run against the owner's activity. Modes 0 to 3 open the guide topic, the about screen, the
 * official community and the design picker, and any other value asks how to share the app.
 */
package app.detail;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.tracking.MixiUtils;
import app.viewer.DialogClickListener2;
import app.viewer.MainActivityBase;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.ui.AboutView;

public final class HelpClickListener implements View.OnClickListener {

    public final int mode;
    public final AdDialogHelper owner;

    public HelpClickListener(AdDialogHelper settingsMenu, int i) {
        this.mode = i;
        this.owner = settingsMenu;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        AdDialogHelper settingsMenu = this.owner;
        switch (mode) {
            case 0:
                // The guide is a topic of the official community: fetched and shown on the detail screen, as a topic row is.
                settingsMenu.activity.doDownloadByThread(new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "便利な使い方",
                        "https://mixi.jp/view_bbs.pl?page=1&id=64402113&comm_id=5003071", "", ""));
                return;
            case 1:
                {
                    // The event is logged before the about screen is launched through the
                    // activity's result launcher.
                    MixiUtils.logSelectItemEvent("/about");
                    MainActivityBase activity2 = settingsMenu.activity;
                    Intent intent3 = new Intent(activity2, AboutView.class);
                    activity2.getAboutLauncher().launch(intent3, null);
                    return;
                }
            case 2:
                settingsMenu.activity.openOfficialCommunity();
                return;
            case 3:
                settingsMenu.activity.showDesignSelectDialog();
                return;
            default:
                {
                    // Any mode other than 0 to 3 lands here: three share targets are offered, and
                    // the tap goes to DialogClickListener2 with the owner, the code 13 and the
                    // fixed recommendation message.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(settingsMenu.activity);
                    CharSequence[] strArr = {"日記", "つぶやき", "外部アプリ(Twitterやメールなど)"};
                    builder2.setTitle("紹介方法を選択してください");
                    builder2.setItems(strArr, new DialogClickListener2(settingsMenu, 13, "【おすすめ】スマホでmixiを見るときはTkMixiViewerが便利！ https://bit.ly/nZiB9p"));
                    builder2.create().show();
                    return;
                }
        }
    }
}
