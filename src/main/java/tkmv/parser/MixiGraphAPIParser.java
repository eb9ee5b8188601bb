/*
 * Turns JSON API responses into the app's list models: groups as TextTag pairs, and group members,
 * photo albums and photos as ListItem entries. Each method parses the whole response with org.json
 * and reads its entry field. A failure to parse the response or read entry is logged and turned
 * into an ApiException with a user-facing message. The two photo methods fill the items of a
 * ListItem passed in, while the group methods return new lists. For albums and photos, a malformed
 * single entry is logged and skipped so the rest still load.
 */
package tkmv.parser;

import app.activity.ApiException;

import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.quasatro.util.MyLog;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.TextTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class MixiGraphAPIParser {
    public static final MixiGraphAPIParser INSTANCE = new MixiGraphAPIParser();

    private MixiGraphAPIParser() {
    }

    public static final ArrayList<TextTag> parseGroupApi(String responseText) throws ApiException {
        try {
            JSONObject json = new JSONObject(responseText);
            ArrayList<TextTag> list = new ArrayList<>();
            JSONArray entries = json.getJSONArray("entry");
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = entries.getJSONObject(i);
                if (!"@topFriends".equals(item.getString("id"))) {
                    String title = item.getString("title");
                    String id = item.getString("id");
                    list.add(new TextTag(title, id));
                }
            }
            return list;
        } catch (JSONException e) {
            MyLog.e(e);
            throw new ApiException("グループ一覧の取得に失敗しました");
        }
    }

    /**
     * Reads entry as a single object holding a members array, unlike the other methods, where
     * entry is an array. Each member becomes a basic element built from displayName and
     * profileUrl, with two empty strings.
     */
    public static final ArrayList<ListItem> parseGroupMemberApi(String responseText) {
        try {
            try {
                JSONObject json = new JSONObject(responseText);
                ArrayList<ListItem> list = new ArrayList<>();
                JSONArray members = json.getJSONObject("entry").getJSONArray("members");
                MyLog.d("membersJson:" + members.length());
                int length = members.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = members.getJSONObject(i);
                    String displayName = item.getString("displayName");
                    String profileUrl = item.getString("profileUrl");
                    list.add(new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, displayName, profileUrl, "", ""));
                }
                return list;
            } catch (JSONException e) {
                MyLog.e(e);
                throw new ApiException("グループの取得に失敗しました");
            }
        } catch (Throwable t) {
            // ApiException leaves this method without being declared
            throw sneakyThrow(t);
        }
    }

    public static final void parsePhotoAlbumJson(String responseText, ListItem data) throws ApiException {
        try {
            JSONArray entries;
            JSONObject json = new JSONObject(responseText);
            try {
                entries = json.getJSONArray("entry");
            } catch (JSONException e) {
                MyLog.e(e);
                throw new ApiException("アルバムが取得できませんでした…");
            }
            ArrayList<ListItem> items = data.items;
            items.clear();
            ListItem defaultAlbum = new ListItem(ElementKind.ALBUM_LIST, null, 62);
            defaultAlbum.title = "かんたん公開";
            defaultAlbum.imageUrl = "https://img.mixi.net/img/basic/common/noimage_photo125.gif";
            defaultAlbum.linkText = "@default";
            defaultAlbum.body = "　\n  \n  \n";
            defaultAlbum.extra = "　";
            items.add(defaultAlbum);
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject item = entries.getJSONObject(i);
                    ListItem album = new ListItem(ElementKind.ALBUM_LIST, null, 62);
                    String title = item.getString("title");
                    album.title = title;
                    // The date is converted through MZ3ParserUtil; a missing created field causes
                    // this entry to be skipped.
                    album.setDate(MZ3ParserUtil.INSTANCE.formatMixiJsonDateTime(item.getString("created"), true));
                    album.imageUrl = item.getString("thumbnailUrl");
                    album.linkText = item.getString("id");
                    // The body shows the photo and comment counts; 12 photos and 3 comments give
                    // フォト(12) コメント(3).
                    album.body = StringsKt.trimIndent("\n                        フォト(" + item.getString("mediaItemCount") + ") コメント(" + item.getString("numComments") + ")\n                        \n                        ");
                    String description = item.getString("description");
                    // strip emoji tags such as [m:123]
                    Pattern pattern = Pattern.compile("\\[[mies]:[0-9]+\\]");
                    // For example, the description Trip[m:12] photos becomes Trip photos; blank
                    // lines are then appended.
                    album.extra = pattern.matcher(description).replaceAll("");
                    album.extra += "\n \n ";
                    items.add(album);
                } catch (JSONException e) {
                    MyLog.e(e);
                }
            }
        } catch (JSONException e) {
            MyLog.e(e);
            throw new ApiException("アルバムが取得できませんでした…");
        }
    }

    /**
     * Clears data.items and fills it with photos. In single-column mode each photo is its own
     * item; otherwise photos are packed into row items of three. A next field adds a final item
     * linking to the following page.
     */
    public static final void parsePhotoListJson(String responseText, ListItem data, boolean isSingleColumn) throws ApiException {
        try {
            JSONObject json = new JSONObject(responseText);
            JSONArray entries = json.getJSONArray("entry");
            ArrayList<ListItem> items = data.items;
            items.clear();
            // photos are grouped into rows of three unless shown in a single column
            ListItem row = null;
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject item = entries.getJSONObject(i);
                    ListItem photo = new ListItem(ElementKind.ALBUM_LIST, null, 62);
                    String title = item.getString("title");
                    photo.title = title;
                    photo.setDate(MZ3ParserUtil.INSTANCE.formatMixiJsonDateTime(item.getString("created"), true));
                    photo.imageUrl = item.getString("thumbnailUrl");
                    photo.linkText = item.getString("id");
                    String url = item.getString("url");
                    photo.url = url;
                    photo.body = StringsKt.trimIndent("\n                            イイネ(" + item.getString("numFavorites") + ")　コメント(" + item.getString("numComments") + ")\n                            \n                            ");
                    photo.extra = "　";
                    if (isSingleColumn) {
                        photo.extra += "\n \n ";
                        items.add(photo);
                    } else {
                        if (row == null) {
                            row = new ListItem(ElementKind.ALBUM_LIST, null, 62);
                        }
                        row.items.add(photo);
                        // A row is closed at three photos. Seven entries give rows of 3, 3 and 1,
                        // and the last partial row is added after the loop. Skipped entries do not
                        // take a slot.
                        if (row.items.size() >= 3) {
                            items.add(row);
                            row = null;
                        }
                    }
                } catch (JSONException e) {
                    MyLog.e(e);
                }
            }
            if (!isSingleColumn && row != null) {
                items.add(row);
            }
            // The next-page item is appended after all photo rows, so it always comes last.
            if (json.has("next")) {
                String nextUrl = json.getString("next");
                ListItem nextItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                nextItem.title = "次の写真";
                nextItem.url = nextUrl;
                nextItem.body = "　";
                nextItem.extra = "　";
                items.add(nextItem);
            }
            MyLog.i(" lines:" + items.size());
        } catch (JSONException e) {
            MyLog.e(e);
            throw new ApiException("フォトが取得できませんでした…");
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the throwable passes through unchanged while the compiler
        // treats it as unchecked. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), so the compiler sees the calling method ending there.
        throw (T) thrown;
    }
}
