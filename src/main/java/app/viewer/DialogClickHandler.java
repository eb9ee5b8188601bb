/*
 * Routes a dialog button click to one of several follow-up actions, chosen by the integer action
 * code given at construction. The three Object fields hold whatever values that action needs, and
 * onClick casts them to the types the chosen case expects, so the constructor arguments must match
 * the code: ShortcutHelper, for example, passes a CheckBox, SharedPreferences and Runnable with
 * code 2. Each case either hands off to a method on the owning screen or helper, opens a further
 * confirmation dialog, or posts a JSON payload through the owner's activity.
 */
package app.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import java.util.ArrayList;

import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyLog;

import org.json.JSONObject;

import app.activity.MixiUrl;
import app.compose.BasePostActivity;
import app.compose.CommentDialogClickListener;
import app.net2.ApiRequestBuilder;
import app.toppage.ToolbarButtonBinder2;
import app.ui.handlers.DetailCommentController;
import app.ui.handlers.DiaryParams;
import app.ui.handlers.PostResultCallback;
import app.ui.handlers.ResponseHandler;
import app.ui.handlers.VoiceCommentHelper;
import app.ui.handlers.ViewIntents;
import kotlin.jvm.internal.Intrinsics;
import tkmv.model.ListItem;
import tkmv.compose.ComposeActivityForVoice;
import tkmv.compose.ComposeActivityForVoiceReply;

/**
 * A mismatch between the action code and the stored field types shows up as a ClassCastException
 * when the button is clicked, not when the handler is built.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;
    public final Object context;
    public final Object payload;

    /**
     * Chosen when the owner is a BasePostActivity and the second argument a String; its argument
     * order is owner, context, payload, whereas the other constructor takes payload before
     * context.
     */
    public DialogClickHandler(BasePostActivity owner, String context, Object payload, int action) {
        this.action = action;
        this.owner = owner;
        this.context = context;
        this.payload = payload;
    }

    /**
     * Overload resolution picks this one for any other owner, such as ShortcutHelper's CheckBox
     * call, where the preferences land in payload and the Runnable in context, matching what case
     * 2 casts them to.
     */
    public DialogClickHandler(Object owner, Object payload, Object context, int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.owner;
        Object obj2 = this.context;
        Object obj3 = this.payload;

        // Codes 0 to 6 have their own cases; any other value, including a negative one, falls to
        // the default JSON post.
        switch (this.action) {
            case 0:
                MainActivityBase mainActivityBase = (MainActivityBase) obj;
                ListItem listItem = (ListItem) obj3;
                String str = (String) obj2;
                // Each case checks its cast values for null first, so a null field fails the click
                // at once instead of inside the called method.
                Intrinsics.checkNotNullParameter(mainActivityBase, "this$0");
                Intrinsics.checkNotNullParameter(listItem, "$data");
                Intrinsics.checkNotNullParameter(str, "$url");
                mainActivityBase.openUrlAsCategory(listItem, str);
                return;
            case 1:
                MainActivityBase mainActivityBase2 = (MainActivityBase) obj;
                String str2 = (String) obj2;
                MixiUrl mixiUrl = (MixiUrl) obj3;
                Intrinsics.checkNotNullParameter(mainActivityBase2, "this$0");
                Intrinsics.checkNotNullParameter(str2, "$title");
                Intrinsics.checkNotNullParameter(mixiUrl, "$url");
                ViewIntents.showIconPicker(mainActivityBase2, new IconItemClickAction(str2, mixiUrl, mainActivityBase2), NoOpAction.INSTANCE);
                return;
            case 2:
                CheckBox checkBox = (CheckBox) obj;
                SharedPreferences sharedPreferences = (SharedPreferences) obj3;
                Runnable runnable = (Runnable) obj2;
                Intrinsics.checkNotNullParameter(checkBox, "$checkBox");
                Intrinsics.checkNotNullParameter(sharedPreferences, "$pref");
                Intrinsics.checkNotNullParameter(runnable, "$runnable");
                // Only a ticked box turns the prompt off, but the runnable runs on every Yes
                // either way. ShortcutHelper.showBackToTopDialog reads this key with default true,
                // so once false is written the dialog is skipped and the runnable runs directly.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("ShowToppageActionbar", false);
                    edit.apply();
                }
                runnable.run();
                return;
            case 3:
                ComposeActivityForVoice composeActivityForVoice = (ComposeActivityForVoice) obj;
                String str3 = (String) obj2;
                Runnable runnable2 = (Runnable) obj3;
                Intrinsics.checkNotNullParameter(composeActivityForVoice, "this$0");
                Intrinsics.checkNotNullParameter(str3, "$commentText");
                Intrinsics.checkNotNullParameter(runnable2, "$run");
                composeActivityForVoice.confirmCarrierEmoji(str3, runnable2);
                return;
            case 4:
                ComposeActivityForVoiceReply composeActivityForVoiceReply = (ComposeActivityForVoiceReply) obj;
                String str4 = (String) obj2;
                Runnable runnable3 = (Runnable) obj3;
                Intrinsics.checkNotNullParameter(composeActivityForVoiceReply, "this$0");
                Intrinsics.checkNotNullParameter(str4, "$bodyText");
                Intrinsics.checkNotNullParameter(runnable3, "$runnable");
                composeActivityForVoiceReply.confirmCarrierEmoji(str4, runnable3);
                return;
            case 6:
                DetailCommentController detailCommentController = (DetailCommentController) obj;
                JSONObject jSONObject = (JSONObject) obj3;
                // Here context holds a DiaryParams, whose url field becomes the value of the
                // secret query parameter on the RPC endpoint.
                DiaryParams apiRequestBuilder = (DiaryParams) obj2;
                Intrinsics.checkNotNullParameter(detailCommentController, "this$0");
                Intrinsics.checkNotNullParameter(jSONObject, "$json");
                Intrinsics.checkNotNullParameter(apiRequestBuilder, "$dip");
                String jSONObject2 = jSONObject.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject2, "toString(...)");
                String str5 = apiRequestBuilder.url;
                MyLog.i("json : [" + jSONObject2 + "]");
                // runDeferredLoad is called before the post is started, and the result is
                // delivered to a PostResultCallback built with the controller and code 1.
                detailCommentController.activity.runDeferredLoad();
                MyLog.d("Diary Iine Delete Start");

                // url is a plain field that may be null, so it is checked here; the default case
                // needs no such check because its key was already checked as a parameter.
                Intrinsics.checkNotNull(str5);
                String stringPlus = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(str5);
                PostResultCallback postResultCallback = new PostResultCallback(detailCommentController, 1);
                detailCommentController.activity.postJson(stringPlus, jSONObject2, "送信中です...", null, null, postResultCallback);
                return;
            case 5:
                ArrayList arrayList = (ArrayList) obj;
                ToolbarButtonBinder2 toolbarButtonBinder2 = (ToolbarButtonBinder2) obj3;
                String str6 = (String) obj2;
                Intrinsics.checkNotNullParameter(arrayList, "$items");
                Intrinsics.checkNotNullParameter(toolbarButtonBinder2, "this$0");
                Intrinsics.checkNotNullParameter(str6, "$preferenceKey");
                // The last list entry never opens the confirmation: with 5 items, taps on indices
                // 0 to 3 ask for confirmation and index 4 simply returns.
                if (i < arrayList.size() - 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(toolbarButtonBinder2.activity);
                    builder.setTitle("ボタンの変更確認");
                    builder.setMessage("ツールバーのこのボタンの機能を\n「" + ((IconAlertDialogUtil.IconItem) arrayList.get(i)).getText() + "」\nに変更します。よろしいですか？");
                    // The chosen index and preference key are handed to the Yes listener; No
                    // passes a null listener, so it only dismisses the dialog.
                    builder.setPositiveButton("はい", (DialogInterface.OnClickListener) new CommentDialogClickListener(i, 1, toolbarButtonBinder2, str6));
                    builder.setNegativeButton("いいえ", (DialogInterface.OnClickListener) null);
                    builder.show();
                    return;
                }
                return;
            // Same flow as case 6, except that the key comes straight from context and the
            // response goes to a ResponseHandler built with code 3.
            default:
                VoiceCommentHelper voiceCommentHelper = (VoiceCommentHelper) obj;
                JSONObject jSONObject3 = (JSONObject) obj3;
                String str7 = (String) obj2;
                Intrinsics.checkNotNullParameter(voiceCommentHelper, "this$0");
                Intrinsics.checkNotNullParameter(jSONObject3, "$json");
                Intrinsics.checkNotNullParameter(str7, "$auth_key");
                String jSONObject4 = jSONObject3.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject4, "toString(...)");
                MyLog.i("json : [" + jSONObject4 + "]");
                voiceCommentHelper.activity.runDeferredLoad();
                MyLog.dd("start");
                String stringPlus2 = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(str7);
                ResponseHandler responseHandler = new ResponseHandler(voiceCommentHelper, 3);
                voiceCommentHelper.activity.postJson(stringPlus2, jSONObject4, "送信中です...", null, null, responseHandler);
                return;
        }
    }
}
