/*
 * Turns a JSON message-list response into list items for the inbox, outbox or notice box. The box
 * is chosen by whether the request URL contains "@outbox", then "@noticebox", else inbox. After
 * clearing, the list gets the box's menu entry (plus a browser-open item for the inbox), one basic
 * item per element of "entry", and a "次ページ" category when totalResults exceeds the next start
 * index. On a JSON error the error is logged and the items built so far are kept, with no
 * next-page item.
 */
package tkmv.parser.list;

import app.activity.MixiUrl;
import android.app.Activity;
import util.HtmlBuilder;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tkmv.parser.MZ3ParserUtil;
import tkmv.R;
import app.viewer.MenuRegistry;

public final class MessagesParser {

    /**
     * Used only to fetch the message quote length setting.
     */
    private final Activity mActivity;

    public MessagesParser(Activity mActivity) {
        super();
        this.mActivity = mActivity;
    }

    public final void parse(final MixiUrl requestUrl,
            final String responseText,
            final ListItem data) {
        final ArrayList<ListItem> items = data.items;

        // 初期化
        items.clear();

        var requestUrlString = requestUrl.url;
        MyLog.i("parseMessages : " + requestUrl);

        // メニュー
        if (requestUrlString.contains("@outbox")) {
            items.add(MenuRegistry.messageOutbox);
        } else if (requestUrlString.contains("@noticebox")) {
            items.add(MenuRegistry.messageNoticebox);
        } else {
            items.add(MenuRegistry.messageInbox);
            // Inbox only: an item that opens the page in the browser.
            items.add(new ListItem(ElementKind.CONFIG, ElementGroup.OpenWithBrowser, "※ブラウザ表示(グループメッセージ等が表示されない場合にご利用ください)", "https://mixi.jp/?dummy", R.drawable.cihc_message));
        }

        // 引用長さ取得
        final int messageQuoteLength = MZ3ParserUtil.INSTANCE.getMessageQuoteLength(mActivity);

        // JSONのパース
        try {
            // startIndex, itemsPerPage and totalResults are required; if one is missing, org.json
            // throws and only the menu items remain.
            final JSONObject x = new JSONObject(responseText);
            final int startIndex = x.getInt("startIndex");
            final int itemsPerPage = x.getInt("itemsPerPage");
            final int totalResults = x.getInt("totalResults");

            final JSONArray jsonArray = x.getJSONArray("entry");
            final int length = jsonArray.length();
            MyLog.i("entry size:" + length);

            // Inbox/Outbox/notice box のメッセージ
            for (int i = 0; i < length; i++) {
                final JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                final ListItem aa = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                aa.setDate(
                        MZ3ParserUtil.INSTANCE.formatMixiJsonDateTime(jsonObject2.getString("timeSent"), true));

                final JSONObject target;
                // Received messages carry a sender and sent ones a recipient; that object supplies
                // the name and thumbnail.
                if (jsonObject2.has("sender")) {
                    // Inbox

                    // 送信者
                    target = jsonObject2.getJSONObject("sender");
                } else {
                    target = jsonObject2.getJSONObject("recipient");
                }

                // 送信者名
                String displayName = "";
                // img tags are removed from the display name; without a displayName the title
                // stays empty.
                if (target.has("displayName")) {
                    displayName = target.getString("displayName");
                    final var pattern = Pattern.compile("<img.*?>");
                    final var matcher = pattern.matcher(displayName);
                    displayName = matcher.replaceAll("");
                }
                aa.title = displayName;

                // 件名
                final String subject = jsonObject2.getString("title");
                // The subject goes in body, while title holds the person's name.
                aa.body = subject;

                // 引用
                final var body = jsonObject2.getString("body");
                // Emoji codes such as "[m:40]" or "[e:3]" are removed, and newlines become spaces.
                // The result is cut to the configured quote length and stored in extra.
                final var bodyEmoji = Pattern.compile("\\[[mies]:[0-9]+\\]").matcher(body).replaceAll("");
                aa.extra = StringUtil.INSTANCE.cutByLength(bodyEmoji.replace("\n", " "), messageQuoteLength);

                // The detail URL uses the same box as the request, followed by the message id and
                // "?fields=@all".
                var uri = "https://api.mixi-platform.com/2/messages/@me/@inbox";
                if (requestUrlString.contains("@outbox")) {
                    uri = "https://api.mixi-platform.com/2/messages/@me/@outbox";
                } else if (requestUrlString.contains("@noticebox")) {
                    uri = "https://api.mixi-platform.com/2/messages/@me/@noticebox";
                }

                final var url = uri + "/" + jsonObject2.getString("id") + "?fields=@all";
                aa.setUrl(url);
                if (target.has("thumbnailUrl")) {
                    aa.imageUrl = target.getString("thumbnailUrl");
                }

                int iconId = 0;
                if (jsonObject2.has("status")) {
                    String status = jsonObject2.getString("status");
                    // unread maps to the new-message icon, read to the opened icon, and any other
                    // status value to the replied icon; an entry without status gets the opened
                    // icon.
                    iconId = Objects.equals(status, "unread") ? R.drawable.icon19_message_new : Objects.equals(status, "read") ? R.drawable.icon19_message_opened : R.drawable.icon19_message_replied;
                    if (Objects.equals(status, "unread")) {
                        // Unread messages are flagged through isHidden.
                        aa.isHidden = true;
                    }
                } else {
                    iconId = R.drawable.icon19_message_opened;
                }
                // The icon id is stored in order, not in number.
                aa.order = iconId;
                items.add(aa);
            }

            // The next start index is startIndex + itemsPerPage. For example, startIndex 1 and
            // itemsPerPage 20 give 21: totalResults 45 then adds a page link with startIndex=21,
            // while totalResults 20 adds none.
            final int nextStartPage = startIndex + itemsPerPage - 1 + 1;
            if (totalResults > nextStartPage) {
                // 次ページも有効
                ListItem c;
                // The next-page link keeps the same box and element group as the current request.
                if (requestUrlString.contains("@outbox")) {
                    c = new ListItem(ElementKind.CATEGORY, ElementGroup.MessageOutbox, "次ページ", "https://api.mixi-platform.com/2/messages/@me/@outbox?fields=@all&startIndex=" + nextStartPage, R.drawable.cihc_message, ViewMode.ViewWithMainView);
                } else if (requestUrlString.contains("@noticebox")) {
                    c = new ListItem(ElementKind.CATEGORY, ElementGroup.MessageNoticebox, "次ページ", "https://api.mixi-platform.com/2/messages/@me/@noticebox?fields=@all&startIndex=" + nextStartPage, R.drawable.cihc_message, ViewMode.ViewWithMainView);
                } else {
                    c = new ListItem(ElementKind.CATEGORY, ElementGroup.MessageInbox, "次ページ", "https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all&startIndex=" + nextStartPage, R.drawable.cihc_message, ViewMode.ViewWithMainView);
                }
                items.add(c);
            }
        } catch (final JSONException e) {
            MyLog.e("JSON Parse Error", e);
        }

        // Logs the list even after a JSON error.
        HtmlBuilder.log(items, new StringBuilder("count: "));
    }
}
