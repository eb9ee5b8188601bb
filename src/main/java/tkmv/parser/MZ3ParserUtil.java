/*
 * Formatting and conversion helpers shared by the page parsers: shaping date text, rewriting HTML
 * tags for emotion colors and emoji images, lenient number parsing, extracting titles and ids,
 * building JSON-RPC request skeletons, escaping JS strings and reading a preference. All methods
 * are static, and INSTANCE only gives callers an object to call them through. The only shared
 * state is the emotion color map, which is filled on its first lookup and only read afterwards.
 */
package tkmv.parser;

import android.content.Context;
import android.content.SharedPreferences;

import util.HtmlBuilder;

import androidx.preference.PreferenceManager;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import emoji.BodyTextConverter;


public final class MZ3ParserUtil {

    public static final MZ3ParserUtil INSTANCE = new MZ3ParserUtil();

    private MZ3ParserUtil() {}

    // 月日時分のみで整形する
    //     9/4 21:31 みたいな感じ
    public static final String formatMixiRpcJsonDateTime(long bookmarkDatetime) {

        // Date reads fields in the device's default time zone, and getMonth is zero-based, so
        // month index 8 is shown as 9; the year and seconds are left out.
        Date date = new Date(bookmarkDatetime);

        int minutes = date.getMinutes();
        String minutesFilled = HtmlBuilder.padStart(minutes < 10 ? "0" : "", minutes);

        return "" + (date.getMonth() + 1) + "/" + date.getDate() + " " + date.getHours() + ":" + minutesFilled;
    }

    // yyyy-MM-ddTHH24:mm:ss+09:00 形式の日時を整形する
    //     時算などせず、"T" を " " に強制変換するだけ（TZ 指定表記を削除）
    public static final String formatMixiJsonDateTime(String jsonDatetime, boolean showWithoutSecond) {

        if (jsonDatetime == null) {
            return "";
        }

        // Example: YYYY-MM-DDThh:mm:ss+09:00 becomes YYYY-MM-DD hh:mm:ss+09:00, then loses +09:00,
        // then has dashes turned into slashes, giving YYYY/MM/DD hh:mm:ss. Every T in the string
        // is replaced, and no offset other than +09:00 is removed.
        String stripped = Pattern.compile("T").matcher(jsonDatetime).replaceAll(" ");
        stripped = stripped.replace("+09:00", "");
        stripped = stripped.replace("-", "/");

        // 秒を消す
        if (showWithoutSecond) {
            // The $ anchor drops only a trailing :ss, giving YYYY/MM/DD hh:mm.
            stripped = Pattern.compile(":[0-9]{2}$").matcher(stripped).replaceAll("");
        }

        return stripped;
    }

    public static final String replaceEmotionColorSpanToFontTag(String message) {

        if (message == null) {
            return "";
        }

        // 感情色 span => font タグ へ変換
        //   <span class=なんとかc01>◯◯</span>
        //        ↓
        //   <font color="#XXXXXX">◯◯</font>
        Pattern emotionColorSpanPattern = Pattern.compile("(</?span.*?>)", 32);
        // Each match is an opening or closing span tag, and the text between matches is copied
        // unchanged by appendReplacement and appendTail.
        Matcher matcher = emotionColorSpanPattern.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                String spanStartTag = matcher.group(1);

                // </span> か？
                if ("</span>".equals(spanStartTag)) {
                    // Every closing span becomes </font>, whether or not its opening tag had a
                    // known color, so the tags stay paired.
                    matcher.appendReplacement(sb, "</font>");
                    continue;
                }

                // 色クラスが対応マップにあるか
                String spanColorClass = StringUtil.extractMatchString("class=\"(.*?)\"", spanStartTag);
                String colorCode = getEmotionColor(spanColorClass);
                // A class found in the map gives a colored tag, e.g. class="happy01c01" yields
                // <font color="#ff99ff">; any other class gives a bare <font>, which is still
                // closed by the matching </font>.
                if (colorCode == null) {
                    matcher.appendReplacement(sb, "<font>");
                    continue;
                }

                // 色指定をセットする
                matcher.appendReplacement(sb, "<font color=\"" + colorCode + "\">");

            } catch (Exception e) {
                // When a step throws, nothing is appended for this match, so the next
                // appendReplacement or appendTail copies the original tag through unchanged.
                MyLog.w(e);
            }
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * The emptiness check builds the map on the first lookup and reuses it afterwards, because no
     * entry is ever removed.
     */
    private static final String getEmotionColor(String colorClass) {

        // マップは初回使用時に作成する
        if (emotionColorClassToCssColorMap.isEmpty()) {
            buildEmotionColorClassToCssColorMap();
        }

        return emotionColorClassToCssColorMap.get(colorClass);
    }

    /**
     * Maps emotion span class names to #rrggbb color strings; several classes share one color.
     */
    private static final HashMap<String, String> emotionColorClassToCssColorMap = new HashMap<>();

    private static final void buildEmotionColorClassToCssColorMap() {

        emotionColorClassToCssColorMap.put("happy01c01", "#ff99ff");
        emotionColorClassToCssColorMap.put("happy02c01", "#ff9900");
        emotionColorClassToCssColorMap.put("happy03c01", "#ffd700");
        emotionColorClassToCssColorMap.put("happy03c02", "#ff33cc");
        emotionColorClassToCssColorMap.put("happy04c01", "#ff33cc");
        emotionColorClassToCssColorMap.put("happy05c01", "#ff33cc");
        emotionColorClassToCssColorMap.put("happy05c02", "#00ccff");
        emotionColorClassToCssColorMap.put("happy06c01", "#eb1d6f");
        emotionColorClassToCssColorMap.put("happy06c02", "#ff9900");
        emotionColorClassToCssColorMap.put("happy07c01", "#ffd700");
        emotionColorClassToCssColorMap.put("happy08c01", "#ff9900");
        emotionColorClassToCssColorMap.put("happy08c02", "#0066ff");
        emotionColorClassToCssColorMap.put("happy09c01", "#ff9900");
        emotionColorClassToCssColorMap.put("happy10c01", "#009900");
        emotionColorClassToCssColorMap.put("happy10c02", "#ff33cc");
        emotionColorClassToCssColorMap.put("happy11c01", "#00ff33");
        emotionColorClassToCssColorMap.put("happy11c02", "#009900");
        emotionColorClassToCssColorMap.put("happy12c01", "#eb1d6f");
        emotionColorClassToCssColorMap.put("happy12c02", "#0066ff");
        emotionColorClassToCssColorMap.put("happy12c03", "#ffd700");
        emotionColorClassToCssColorMap.put("happy13c01", "#ff0000");
        emotionColorClassToCssColorMap.put("happy14c01", "#ff0000");
        emotionColorClassToCssColorMap.put("happy14c02", "#ff99ff");
        emotionColorClassToCssColorMap.put("happy15c01", "#993300");
        emotionColorClassToCssColorMap.put("bitter01c01", "#0066ff");
        emotionColorClassToCssColorMap.put("bitter02c01", "#0066ff");
        emotionColorClassToCssColorMap.put("bitter03c01", "#ff33cc");
        emotionColorClassToCssColorMap.put("bitter03c02", "#0066ff");
        emotionColorClassToCssColorMap.put("sad01c01", "#00f2f2");
        emotionColorClassToCssColorMap.put("sad01c02", "#0066ff");
        emotionColorClassToCssColorMap.put("sad02c01", "#0066ff");
        emotionColorClassToCssColorMap.put("sad03c01", "#0066ff");
        emotionColorClassToCssColorMap.put("sad04c01", "#00ccff");
        emotionColorClassToCssColorMap.put("sad05c01", "#00ccff");
        emotionColorClassToCssColorMap.put("sad06c01", "#00ccff");
        emotionColorClassToCssColorMap.put("sad06c02", "#4df6f6");
        emotionColorClassToCssColorMap.put("anger01c01", "#fe0000");
        emotionColorClassToCssColorMap.put("anger02c01", "#fe0000");
        emotionColorClassToCssColorMap.put("anger03c01", "#009900");
        emotionColorClassToCssColorMap.put("anger03c02", "#fe0000");
        emotionColorClassToCssColorMap.put("anger04c01", "#fe0000");
        emotionColorClassToCssColorMap.put("anger05c01", "#fe0000");
        emotionColorClassToCssColorMap.put("anger06c01", "#fe0000");
        emotionColorClassToCssColorMap.put("surprise01c01", "#6600cc");
        emotionColorClassToCssColorMap.put("surprise02c01", "#993300");
        emotionColorClassToCssColorMap.put("surprise03c01", "#0066ff");
        emotionColorClassToCssColorMap.put("surprise04c01", "#0066ff");
        emotionColorClassToCssColorMap.put("surprise05c01", "#00ccff");
        emotionColorClassToCssColorMap.put("surprise06c01", "#6600cc");
        emotionColorClassToCssColorMap.put("funny01c01", "#00ccff");
        emotionColorClassToCssColorMap.put("funny01c02", "#ff33cc");
        emotionColorClassToCssColorMap.put("funny01c03", "#00ff33");
        emotionColorClassToCssColorMap.put("funny02c01", "#ff0000");
        emotionColorClassToCssColorMap.put("funny02c02", "#ff9900");
        emotionColorClassToCssColorMap.put("funny02c03", "#009900");
        emotionColorClassToCssColorMap.put("funny02c04", "#0066ff");
        emotionColorClassToCssColorMap.put("funny03c01", "#993300");
        emotionColorClassToCssColorMap.put("line02c01", "#00ccff");
        emotionColorClassToCssColorMap.put("line02c02", "#0066ff");
        emotionColorClassToCssColorMap.put("line03c01", "#ff33cc");
        emotionColorClassToCssColorMap.put("line04c01", "#ffd700");
        emotionColorClassToCssColorMap.put("line04c02", "#4df6f6");
        emotionColorClassToCssColorMap.put("line05c01", "#ffd700");
        emotionColorClassToCssColorMap.put("line06c01", "#009900");
    }

    // 絵文字 img タグを [m:123] 形式に変換する
    public static final String replaceEmojiImgTagToMixiInternalCode(String message) {

        if (message == null) {
            return "";
        }

        // 1. [m:xxx] 形式に変換する
        Pattern emojiImgTagPattern = Pattern.compile("(<img.*?>)", 32);
        Matcher matcher = emojiImgTagPattern.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                String imgTag = matcher.group(1);

                // 絵文字imgタグ を [m:xxx] に変換する
                String emojiId = StringUtil.extractMatchString("emoji/([0-9]+)\\.gif", imgTag);
                // An img tag without an emoji/NNN.gif path yields an empty id and is written back
                // unchanged.
                if (emojiId.length() == 0) {
                    // 絵文字imgタグではない場合はスキップ
                    matcher.appendReplacement(sb, imgTag);
                    continue;
                }

                // Writing the code with sb.append rather than as the replacement string keeps it
                // literal; e.g. an emoji/123.gif tag becomes [m:123].
                matcher.appendReplacement(sb, "");
                sb.append("[m:" + emojiId + "]");

            } catch (Exception e) {
                MyLog.w(e);
            }
        }
        matcher.appendTail(sb);

        // 2. その他の img タグは代替テキストに変換する
        String result = sb.toString();
        // Second pass: any remaining img tag with an alt attribute becomes a single space and its
        // alt text is not kept; img tags without alt survive, and since this pattern has no flags
        // it does not match across line breaks.
        Pattern pattern = Pattern.compile("<img.*?alt=\".*?\".*?>");
        result = pattern.matcher(result).replaceAll(" ");
        return result;
    }

    // 絵文字 img タグを Google PUA 文字に変換する
    public static final String replaceEmojiImgTagToGooglePUAChars(String message) {

        if (message == null) {
            return "";
        }

        // 1. PUA へ変換する
        Pattern emojiImgTagPattern = Pattern.compile("(<img.*?>)", 32);
        Matcher matcher = emojiImgTagPattern.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            try {
                String imgTag = matcher.group(1);

                // 絵文字imgタグ を UnicodeChar に変換する
                String emojiId = StringUtil.extractMatchString("emoji/([0-9]+)\\.gif", imgTag);
                if (emojiId.length() == 0) {
                    // 絵文字imgタグではない場合はスキップ
                    matcher.appendReplacement(sb, imgTag);
                    continue;
                }

                // 絵文字コードを文字へマッピングする
                char[] unicodeChars = BodyTextConverter.toChars(BodyTextConverter.convertEmojiId(Integer.parseInt(emojiId)));
                // An id too large for int makes parseInt throw; the catch logs it and the original
                // tag passes through.
                matcher.appendReplacement(sb, "");
                sb.append(unicodeChars);

            } catch (Exception e) {
                MyLog.w(e);
            }
        }
        matcher.appendTail(sb);

        // 2. その他の img タグは代替テキストに変換する
        String result = sb.toString();
        Pattern pattern = Pattern.compile("<img.*?alt=\".*?\".*?>");
        // This is the same alt pass as in the [m:xxx] variant: remaining img tags with alt become
        // one space.
        result = pattern.matcher(result).replaceAll(" ");
        return result;
    }

    // 変換できない場合は 0 を返す
    public static final int parseInt(String s) {
        // Examples: "42" gives 42, while null, "abc", " 5" and "3000000000" all give 0, because
        // Integer.parseInt rejects the last three.
        int n = 0;

        if (s != null) {
            try {
                n = Integer.parseInt(s);
            } catch (Exception ignore) {
            }
        }

        return n;
    }

    public static final String getTitleWithoutMixi(String responseText) {

        // ページタイトルを取得する
        String text = StringUtil.INSTANCE.extractBetweenString(responseText, "<title>", "</title>");
        // A null extraction result becomes an empty string; any other result is HTML-unescaped
        // before the prefix check.
        if (text == null) {
            return "";
        }

        text = StringUtil.INSTANCE.unescapeHtmlSpecialChars(text);

        // タイトルから [mixi] を取る
        if (text.startsWith("[mixi] ")) {
            // This runs only when the title starts with the prefix, but String.replace then
            // removes every occurrence of it, not just the leading one.
            text = text.replace("[mixi] ", "");
        }

        return text;
    }

    // URL の id パラメータから topicid を切り出す（見つからなければ -1）
    public static final long extractTopicIdFromBbsUrl(String topicUrl) {

        // [?&] means only a standalone id parameter counts: for ?comm_id=5&id=42 the result is 42,
        // and with no match the default "-1" parses to -1; a digit run too long for a long makes
        // Long.parseLong throw.
        return Long.parseLong(StringUtil.INSTANCE.extractMatchStringNN("[?&]id=([0-9]+)", topicUrl, "-1"));
    }

    /**
     * Builds a JSON-RPC 2.0 request skeleton holding the method name, plus id when it is non-null;
     * no params are set here. A JSONException is logged and the partly filled object is returned.
     */
    public static final JSONObject createJsonRPC2(String methodName, String id) {

        JSONObject json = new JSONObject();

        try {
            json.put("jsonrpc", "2.0");
            json.put("method", methodName);

            if (id != null) {
                json.put("id", id);
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }

        return json;
    }

    public static final String escapeJsString(String value) {
        if (value == null) {
            return "";
        }

        // Backslashes are doubled first, so the backslashes added later for newlines and quotes
        // are not doubled again. Example: a\b becomes a\\b, a line break becomes the two
        // characters \n, and it's becomes it\'s. Carriage returns are not escaped.
        String replaced = StringUtil.INSTANCE.replaceAllIncludeLn(value, "\\\\", "\\\\\\\\");
        replaced = StringUtil.INSTANCE.replaceAllIncludeLn(replaced, "\n", "\\\\n");
        return StringUtil.INSTANCE.replaceAllIncludeLn(replaced, "'", "\\\\'");
    }

    public static final int getMessageQuoteLength(Context context) {

        Context parserPrefs = MyContext.INSTANCE.getContext();

        // Reads the default SharedPreferences of MyContext's context, where the value is stored as
        // a string.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parserPrefs);
        String spValue = sp.getString("MessageQuoteLength", "20");

        int value;

        try {
            value = Integer.parseInt(spValue);
            // The accepted range is 1 to 1000; 0, 1001 or a non-numeric string all fall back to
            // 20, the same as an unset key.
            if (1 <= value && value < 1001) {
            } else {
                value = 20;
            }
        } catch (NumberFormatException e) {
            MyLog.e(e);
            value = 20;
        }

        return value;
    }
}
