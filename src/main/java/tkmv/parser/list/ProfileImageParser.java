/*
 * Builds the profile-image list from a JSON response. The profile-image menu entry comes first,
 * then one PROFILE_IMAGE item per element of "entry", then the add-image menu entry and a link to
 * the page about profile photos. Each image item shows its thumbnail, keeps the image id in
 * linkText and is titled by its privacy level.
 */
package tkmv.parser.list;

import util.HtmlBuilder;
import java.util.ArrayList;
import java.util.Objects;
import jp.quasatro.util.MyLog;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tkmv.R;
import app.viewer.MenuRegistry;

public final class ProfileImageParser {

    public final void parse(final String responseText, final ListItem data) {
        final ArrayList<ListItem> items = data.items;

        // 初期化
        items.clear();
        items.add(MenuRegistry.profileImage);

        // JSONのパース
        try {
            final JSONObject x = new JSONObject(responseText);

            final JSONArray jsonArray = x.getJSONArray("entry");
            final int length = jsonArray.length();
            MyLog.i("entry size:" + length);

            // 画像一覧
            for (int i = 0; i < length; i++) {
                final JSONObject p = jsonArray.getJSONObject(i);

                final ListItem aa = new ListItem(ElementKind.PROFILE_IMAGE, null, 62);
                aa.imageUrl = p.optString("thumbnailUrl");
                aa.linkText = p.optString("id");

                final String privacy;
                // A missing privacy counts as "self"; "everyone" and "friends" map to their
                // labels, and any other value is shown as private.
                final var string = p.optString("privacy", "self");
                if (Objects.equals(string, "everyone")) {
                    privacy = "全体向け";
                } else if (Objects.equals(string, "friends")) {
                    privacy = "友人向け";
                } else {
                    privacy = "非公開";
                }
                aa.title = privacy;

                // The primary image gets a full-width-space suffix marking it as the profile
                // picture.
                if (p.optBoolean("primary")) {
                    aa.setTitle(aa.title + "　【プロフィール画像】");
                }

                items.add(aa);
            }
        } catch (final JSONException e) {
            // A JSON error stops the image loop, but the trailing menu entry and link are still
            // added.
            MyLog.e("JSON Parse Error", e);
        }

        items.add(MenuRegistry.addProfileImage);

        items.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "プロフィール写真について", "https://mixi.jp/list_self_profile_image.pl", R.drawable.cihc_config, ViewMode.ViewWithDetailViewRaw));

        HtmlBuilder.log(items, new StringBuilder("count: "));
    }

}
