/*
 * Shows the compose menu for the main activity. On the two diary list pages it skips the menu and
 * opens the diary editor directly. Elsewhere it builds a five-entry icon dialog whose labels and
 * PostMenuAction handlers sit in two lists filled in step, so the row at position n runs action n.
 */
package app.detail;

import tkmv.R;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import app.activity.AppSettings;
import app.tracking.MixiUtils;
import app.viewer.DialogClickListener;
import app.viewer.MainActivityBase;

import java.util.ArrayList;

import jp.quasatro.util.IconAlertDialogUtil;

import kotlin.jvm.internal.Intrinsics;

public final class PostMenu {
    public final MainActivityBase activity;

    public final void showPostMenu() {
        MainActivityBase activity = this.activity;
        // Both checks must fail for the menu to appear; a match on either page falls through to
        // startWriteDiary below.
        if (!Intrinsics.areEqual(activity.getMCurrentLocation().url, "https://mixi.jp/list_diary.pl")
                && !Intrinsics.areEqual(activity.getMCurrentLocation().url, "https://mixi.jp/new_friend_diary.pl")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            ArrayList<IconAlertDialogUtil.IconItem> arrayList = new ArrayList<>();
            // Handlers for the rows, added in the same order as the labels.
            ArrayList arrayList2 = new ArrayList();
            int mCurrentIconSet = AppSettings.iconSet;
            // Icon set 1 is drawn with variant 2; every other setting is used as is, e.g. 3 stays
            // 3.
            int mapIconResIdToVariant = mCurrentIconSet == 1 ? 2 : mCurrentIconSet;
            // raw numbers are drawable resource ids
            arrayList.add(new IconAlertDialogUtil.IconItem("日記を書く", MixiUtils.mapIconResIdToVariant(R.drawable.menu_diary, mapIconResIdToVariant, true)));
            arrayList2.add(new PostMenuAction(this, 0));
            arrayList.add(new IconAlertDialogUtil.IconItem("つぶやく", MixiUtils.mapIconResIdToVariant(R.drawable.menu_voice, mapIconResIdToVariant, true)));
            arrayList2.add(new PostMenuAction(this, 1));
            // The three photo entries share one icon; only their labels and action indices differ.
            arrayList.add(new IconAlertDialogUtil.IconItem("フォトのかんたん公開", MixiUtils.mapIconResIdToVariant(R.drawable.menu_photo, mapIconResIdToVariant, true)));
            arrayList2.add(new PostMenuAction(this, 2));
            arrayList.add(new IconAlertDialogUtil.IconItem("アルバムにフォトを追加", MixiUtils.mapIconResIdToVariant(R.drawable.menu_photo, mapIconResIdToVariant, true)));
            arrayList2.add(new PostMenuAction(this, 3));
            arrayList.add(new IconAlertDialogUtil.IconItem("新しいアルバムを作る", MixiUtils.mapIconResIdToVariant(R.drawable.menu_photo, mapIconResIdToVariant, true)));
            arrayList2.add(new PostMenuAction(this, 4));
            builder.setTitle("何を投稿しますか？");
            IconAlertDialogUtil iconAlertDialogUtil = IconAlertDialogUtil.INSTANCE;
            ListAdapter alert = iconAlertDialogUtil.createAdapter(activity, arrayList);
            // DialogClickListener gets code 8 and the handler list; as the adapter's click
            // listener it receives the tapped position.
            DialogClickListener dialogClickListener = new DialogClickListener(8, arrayList2);
            builder.setAdapter(alert, dialogClickListener);
            AlertDialog alertCreate = builder.create();
            alertCreate.show();
            return;
        }
        activity.startWriteDiary(null);
    }

    public PostMenu(MainActivityBase activity) {
        this.activity = activity;
    }
}
