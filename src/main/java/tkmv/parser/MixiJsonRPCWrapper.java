/*
 * Pulls the gateway parameter block out of a mixi page's HTML once, in the constructor, and keeps
 * it as text for the getters to search. The static extractor tries several page layouts in a fixed
 * order and returns an empty string when none fits. Each getter runs a regex for one quoted key
 * over the stored text. The paired getters try a first key and fall back to a second one when the
 * first yields an empty result.
 */
package tkmv.parser;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public final class MixiJsonRPCWrapper {
    public static final Companion Companion = new Companion();

    @NotNull
    private final String jsonRpcText;

    /**
        * @param html パース対象のHTML
        */
    public MixiJsonRPCWrapper(@NotNull String html) {
        // Extraction runs only here, so if the page layout is not recognized the stored text is
        // empty and every getter then finds nothing.
        jsonRpcText = MixiJsonRPCWrapper.Companion.extractMixiJsonRPC(html);
    }

    @NotNull
    public String getAjaxPostKey() {
        // The non-greedy group stops at the first closing quote after the key, so only that key's
        // string value is returned.
        return StringUtil.extractMatchString("\"ajax_post_key\":\"(.*?)\"", jsonRpcText);
    }

    @NotNull
    public String getAuthKey() {
        return StringUtil.extractMatchString("\"auth_key\":\"(.*?)\"", jsonRpcText);
    }

    @NotNull
    public String getAuthKeyOrRpcPostKey() {
        // An empty result counts as absent, so a present but empty auth_key still falls through to
        // rpc_post_key.
        String rpcPostKey = getAuthKey();
        if (rpcPostKey.length() > 0) {
            return rpcPostKey;
        }

        return StringUtil.extractMatchString("\"rpc_post_key\":\"(.*?)\"", jsonRpcText);
    }

    @NotNull
    public String getLoginMemberId() {
        return StringUtil.extractMatchString("\"login_member_id\":\"(.*?)\"", jsonRpcText);
    }

    @NotNull
    public String getLoginMemberIdOrMemberId() {
        // Same fallback as the key getter: login_member_id first, then member_id if the first is
        // empty.
        String loginMemberId = getLoginMemberId();
        if (loginMemberId.length() > 0) {
            return loginMemberId;
        }

        return StringUtil.extractMatchString("\"member_id\":\"(.*?)\"", jsonRpcText);
    }

    @NotNull
    public String getOriginalJsonText() {
        return jsonRpcText;
    }

    @NotNull
    public String toString() {
        return jsonRpcText;
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public String extractMixiJsonRPC(@Nullable String html) {
            // A null page is logged and turned into empty text rather than an exception, which
            // leaves every getter empty.
            if (html == null) {
                MyLog.ee("invalid html");
                return "";
            }
            // Captures the whole js-gateway script element; the layouts inside it are checked in
            // order: comment-wrapped JSON, then a data-gateway attribute, then a var json
            // assignment.
            String result = StringUtil.extractMatchString("(<script id=\"js-gateway\"[^>]*>.*?</script>)", html);
            if (result.length() > 0) {
                if (result.contains("<!--{")) {
                    MyLog.dd("2014/10/16 以降の形式");
                    // The greedy group keeps everything from the first comment opener to the last
                    // closer in the element.
                    return StringUtil.extractMatchString("<!--(.*)-->", result);
                }
                if (result.contains("data-gateway=")) {
                    MyLog.dd("data-gateway=形式");
                    String item = StringUtil.extractMatchString("<script id=\"js-gateway\"[^>]* data-gateway=\"(.*?)\"", result);
                    // The attribute value is HTML-escaped, so it is unescaped before the getters
                    // search it for quoted keys.
                    return StringUtil.INSTANCE.unescapeHtmlSpecialChars(item);
                }
                MyLog.dd("2012/02/14 以降の形式");
                // Prefers a match whose semicolon is followed by a newline; if that finds nothing,
                // the retry takes text up to the first semicolon.
                String item2 = StringUtil.extractMatchString("var[ ]*json[ ]*=[ ]*(.*?;)\n", result);
                if (item2.length() <= 0) {
                    item2 = StringUtil.extractMatchString("var[ ]*json[ ]*=[ ]*(.*?;)", result);
                }
                return item2;
            }
            // Used only when no js-gateway script exists; the captured text includes the whole
            // setParam call, not just its argument.
            if (html.contains("Mixi.Gateway.setParam")) {
                MyLog.d("extractMixiJsonRPC: 2012/01/24 以前の形式");
                String item3 = StringUtil.extractMatchString("(Mixi.Gateway.setParam\\(.*?\\);)\n", html);
                if (item3.length() <= 0) {
                    item3 = StringUtil.extractMatchString("(Mixi.Gateway.setParam\\(.*?\\);)", html);
                }
                return item3;
            }
            MyLog.e("extractMixiJsonRPC: 不明な形式");
            return "";
        }
    }
}
