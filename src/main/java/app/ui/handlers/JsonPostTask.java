/*
 * Sends a stored JSON payload with an auth key when run, choosing by kind between a JSON-RPC post
 * issued from the activity and VoiceCommentHelper.sendIineVoice. Each branch first serializes the
 * JSONObject to text. The owner, JSON and key are captured at construction and checked for null
 * only once run starts.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import java.util.HashMap;

import jp.quasatro.util.MyLog;

import org.json.JSONObject;

import tkmv.ui.DetailActivity;

public final class JsonPostTask implements Runnable {
    /**
     * 0 selects the inline post below; 1 and every other value go to sendIineVoice.
     */
    public final int kind;
    public final String authKey;
    public final VoiceCommentHelper owner;
    public final JSONObject json;

    /**
     * Stores its arguments without checks, so a null owner, JSON or key surfaces later as an
     * exception from run, not here.
     */
    public JsonPostTask(VoiceCommentHelper owner, JSONObject json, String authKey, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.json = json;
        this.authKey = authKey;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                VoiceCommentHelper listItemActions = this.owner;
                JSONObject jsonObject = this.json;
                String key = this.authKey;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                Intrinsics.checkNotNullParameter(jsonObject, "$json");
                Intrinsics.checkNotNullParameter(key, "$auth_key");
                String jsonText = jsonObject.toString();
                Intrinsics.checkNotNullExpressionValue(jsonText, "toString(...)");
                MyLog.i("json : [" + jsonText + "]");
                DetailActivity detailActivity = listItemActions.activity;
                // runDeferredLoad is called on the activity before the URL and headers are built
                // and before the page mode changes.
                detailActivity.runDeferredLoad();
                MyLog.dd("start");
                // The auth key is appended to the query string as the secret value; with key k the
                // URL ends in secret=k.
                String rpcUrl = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(key);
                // The page mode becomes VOICE_IINE before postJsonRpc is called.
                detailActivity.pageType = PageMode.VOICE_IINE;
                HashMap rpcHeaders = VoiceCommentHelper.buildRpcHeaders();
                // The handler is built with the same helper and kind 0; postJsonRpc gets the URL,
                // the JSON text, a fixed progress message, the headers from buildRpcHeaders, null
                // and this handler.
                ResponseHandler responseHandler = new ResponseHandler(listItemActions, 0);
                listItemActions.activity.postJsonRpc(rpcUrl, jsonText, "送信中です...", rpcHeaders, null, responseHandler);
                return;
            }
            // Kind 1 and the default branch do the same work: serialize, then pass the text and
            // key to sendIineVoice.
            case 1: {
                VoiceCommentHelper listItemActions = this.owner;
                JSONObject jsonObject = this.json;
                String key = this.authKey;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                Intrinsics.checkNotNullParameter(jsonObject, "$json");
                Intrinsics.checkNotNullParameter(key, "$auth_key");
                String jsonText = jsonObject.toString();
                Intrinsics.checkNotNullExpressionValue(jsonText, "toString(...)");
                listItemActions.sendIineVoice(jsonText, key);
                return;
            }
            default: {
                VoiceCommentHelper listItemActions = this.owner;
                JSONObject jsonObject = this.json;
                String key = this.authKey;
                Intrinsics.checkNotNullParameter(listItemActions, "this$0");
                Intrinsics.checkNotNullParameter(jsonObject, "$json");
                Intrinsics.checkNotNullParameter(key, "$auth_key");
                String jsonText = jsonObject.toString();
                Intrinsics.checkNotNullExpressionValue(jsonText, "toString(...)");
                listItemActions.sendIineVoice(jsonText, key);
                return;
            }
        }
    }
}
