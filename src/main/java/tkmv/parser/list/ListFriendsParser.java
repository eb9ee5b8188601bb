/*
 * Converts a JSON friends-list response into rows. It adds a fixed menu header, then a ▼グループ
 * selector row carrying the groups endpoint, then one row per entry with the display name, a
 * coarse last-login label, the family and given name, the profile URL and the thumbnail. A
 * next-page category row is added when more results remain, and a notice row pointing to the
 * site's friend-list page comes last. A JSONException from a top-level field or from an entry's
 * required field stops the rest, keeping the rows added so far.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;

import util.HtmlBuilder;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.viewer.MenuRegistry;

import tkmv.R;

public final class ListFriendsParser {
    public final void parse(String responseText, ListItem data) {
        ArrayList<ListItem> items = data.items;
        items.clear();

        items.add(MenuRegistry.friendsList);

        try {
            JSONObject jsonObject = new JSONObject(responseText);
            int startIndex = jsonObject.getInt("startIndex");
            int itemsPerPage = jsonObject.getInt("itemsPerPage");
            int totalResults = jsonObject.getInt("totalResults");
            JSONArray jsonArray = jsonObject.getJSONArray("entry");
            int entrySize = jsonArray.length();
            MyLog.i("entry size:" + entrySize);

            // MY-MEMO: Add group list menu.
            {
                ListItem item = new ListItem(ElementKind.URL_SELECTION, null, 62);
                item.title = "▼" + "グループ";
                // This row has no children list; it carries only the endpoint URL.
                item.children = null;
                item.url = "https://api.mixi-platform.com/2/groups/@me";
                items.add(item);
            }

            for (int i = 0; i < entrySize; i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                ListItem vi = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                String name = entry.getString("displayName");
                vi.title = name;

                int lastLogin = entry.getInt("lastLogin");
                // lastLogin is treated as minutes. 10080 (seven days) or more gives the one-week
                // label; otherwise hours is minutes / 60 with integer division, and that picks the
                // bucket. E.g. 90 gives hours 1 and "90分以内", 150 gives hours 2 and "2時間以内", and
                // 3000 gives hours 50 and "3日以内".
                if (lastLogin >= 7 * 24 * 60) {
                    vi.date = "(1週間以上)";
                } else {
                    int hours = lastLogin / 60;
                    if (hours <= 1) {
                        vi.setDate(lastLogin + "分以内");
                    } else if (hours <= 24) {
                        vi.setDate(hours + "時間以内");
                    } else if (hours <= 48) {
                        vi.date = "2日以内";
                    } else if (hours <= 72) {
                        vi.date = "3日以内";
                    } else {
                        vi.date = "3日以上";
                    }
                }
                MyLog.d(" " + vi.title + ":" + vi.date + " (" + lastLogin + ")");
                String body = "";
                // The name object is optional. A missing one leaves the body empty, and a failure
                // reading its fields is logged here instead of ending the whole list.
                try {
                    JSONObject nameObj = entry.optJSONObject("name");
                    if (nameObj != null) {
                        body = body + nameObj.getString("familyName") + ' ' + nameObj.getString("givenName");
                    }
                } catch (JSONException e) {
                    MyLog.d("JSON Parse Error", e);
                }

                vi.setBody(body);

                // getString throws when profileUrl or thumbnailUrl is absent, and the outer catch
                // then ends the loop.
                String profileUrl = entry.getString("profileUrl");
                vi.url = (profileUrl);

                String thumbnailUrl = entry.getString("thumbnailUrl");
                vi.imageUrl = thumbnailUrl;

                items.add(vi);
            }

            // 次ページ
            int nextStartIndex = startIndex + itemsPerPage - 1 + 1;
            if (totalResults > nextStartIndex) {
                ListItem vi2 = new ListItem(ElementKind.CATEGORY, ElementGroup.Friends, "次ページ", "https://api.mixi-platform.com/2/people/@me/@friends?sortBy=lastLogin&sortOrder=ascending&fields=thumbnailUrl%2CprofileUrl%2ClastLogin%2Cname&startIndex=" + nextStartIndex, R.drawable.cihc_friends, ViewMode.ViewWithMainView);
                items.add(vi2);
            }

            // The notice row follows the friends after a successful parse and opens the raw detail
            // view with its explanatory body.
            ListItem itemInfo = new ListItem(ElementKind.NOTICE_MESSAGE, ElementGroup.Other, "※一部のマイミクが表示されない場合について", "https://mixi.jp/list_friend.pl", 0);
            itemInfo.viewType = ViewMode.ViewWithDetailViewRaw;
            itemInfo.body = "TkMixiViewerではmixiのAPIを利用してマイミク一覧を取得していますが、APIの利用を拒否しているマイミクは表示することができません。\nこれらのマイミクも確認するためにマイミク一覧ページを表示しますか？\n(毎回マイミク一覧ページを表示するには詳細設定の「内蔵ブラウザで表示」を設定してください)";
            items.add(itemInfo);
        } catch (JSONException e2) {
            MyLog.e("JSON Parse Error", e2);
        }
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
    }
}
