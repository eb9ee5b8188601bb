/*
 * Sends a like-related JSON request from the detail screen when run. Modes 0 and 1 hand the
 * serialized JSON and the key to the host's own postJsonRpc. Mode 2 and every other mode post
 * straight through the activity to the rpc endpoint, with a sending message and a
 * DeleteResponseCallback. Mode 2 uses callback mode 1, for adding a like; the other modes use
 * callback mode 0, for removing one.
 */
package app.toppage;

import app.detail.DetailCommentActions;

import jp.quasatro.util.MyLog;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class IineRequestRunnable implements Runnable {

    public final int mode;
    public final String authKey;
    public final DetailCommentActions host;
    public final JSONObject json;

    /**
     * The argument order differs from the field order: host, JSON, key, then mode.
     */
    public IineRequestRunnable(DetailCommentActions detailCommentActions, JSONObject jSONObject, String str, int i) {
        this.mode = i;
        this.host = detailCommentActions;
        this.json = jSONObject;
        this.authKey = str;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DetailCommentActions this$0 = this.host;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                JSONObject json = this.json;
                Intrinsics.checkNotNullParameter(json, "$json");
                String auth_key = this.authKey;
                Intrinsics.checkNotNullParameter(auth_key, "$auth_key");
                // The JSON is serialized at run time, so any change made to the object before run
                // is included in what is sent.
                String jSONObject = json.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
                // Cases 0 and 1 do the same work; only the mode value differs.
                this$0.postJsonRpc(jSONObject, auth_key);
                break;
            case 1:
                DetailCommentActions this$02 = this.host;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                JSONObject json2 = this.json;
                Intrinsics.checkNotNullParameter(json2, "$json");
                String auth_key2 = this.authKey;
                Intrinsics.checkNotNullParameter(auth_key2, "$auth_key");
                String jSONObject2 = json2.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject2, "toString(...)");
                this$02.postJsonRpc(jSONObject2, auth_key2);
                break;
            case 2:
                DetailCommentActions this$03 = this.host;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                JSONObject json3 = this.json;
                Intrinsics.checkNotNullParameter(json3, "$json");
                String auth_key3 = this.authKey;
                Intrinsics.checkNotNullParameter(auth_key3, "$auth_key");
                String jSONObject3 = json3.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject3, "toString(...)");
                MyLog.i("json : [" + jSONObject3 + "]");
                this$03.activity.runDeferredLoad();
                MyLog.d("BBS Iine Start");
                // The key is appended as it is to the secret query parameter, so a key of abc ends
                // the URL with secret=abc; the two null arguments are passed through unchanged.
                this$03.activity.postJsonRpc("https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(auth_key3), jSONObject3, "送信中です...", null, null, new DeleteResponseCallback(this$03, 1));
                break;
            default:
                DetailCommentActions this$04 = this.host;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                JSONObject json4 = this.json;
                Intrinsics.checkNotNullParameter(json4, "$json");
                String auth_key4 = this.authKey;
                Intrinsics.checkNotNullParameter(auth_key4, "$auth_key");
                String jSONObject4 = json4.toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject4, "toString(...)");
                MyLog.i("json : [" + jSONObject4 + "]");
                this$04.activity.runDeferredLoad();
                MyLog.d("BBS Delete Iine Start");
                // Differs from case 2 only in the log text and in the callback mode, 0 here, which
                // makes the reply report a removed like.
                this$04.activity.postJsonRpc("https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(auth_key4), jSONObject4, "送信中です...", null, null, new DeleteResponseCallback(this$04, 0));
                break;
        }
    }
}
