/*
 * Turns a fetched mixi top page into list items appended to data.items: first a profile entry,
 * then new-notice entries, then one section per menu topic in the saved order from
 * ViewerPrefs.expandedTopicIds. parseMixiHome splits the page body into a center/left part and a
 * right part, groups the page JSON entries by object type, and keeps both in fields for
 * MZ3HomeOrderedSectionParser to read. In progressive mode the first pass may stop early and
 * record where it stopped; resumeFromProgressiveRendering must then be called on the same instance
 * with the same list to finish. A second pass parses the menu titles themselves and, when there
 * are any, rewrites the saved topic order to include them.
 */
package tkmv.parser;

import app.activity.ViewerPrefs;

import app.viewer.MenuRegistry;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MZ3HomeParser {
    /**
     * Item count in data.items above which a progressive first pass stops before its next matched
     * topic; with 16 items already listed, the check 16 > 15 suspends the walk.
     */
    private static final int PROGRESSIVE_PARSE_LIMIT_LIST_SIZE = 15;
    public static final Companion Companion = new Companion();
    /**
     * Fixed per instance and only copied into mUseProgressiveRender at the start of parseMixiHome,
     * so resume calls never suspend.
     */
    private final boolean mProgressiveParseMode;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a new BASIC_ELEMENT item in group Other with top's title and url and an empty
         * date and body, then adds all of top's child items to it; the children are the same
         * objects, not copies. If a ConcurrentModificationException is raised during the add, it
         * is logged and the copy is still returned.
         */
        public final ListItem duplicateToppageData(ListItem top) {
            String title = top.title;
            String url = top.url;
            String body = "";
            String date = "";
            ListItem copyData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, title, url, date, body);
            try {
                copyData.items.addAll(top.items);
            } catch (ConcurrentModificationException e) {
                MyLog.w(e);
            }
            return copyData;
        }
    }

    /**
     * Static shortcut that delegates to Companion.duplicateToppageData.
     */
    public static ListItem duplicateToppageData(ListItem top) {
        return Companion.duplicateToppageData(top);
    }

    /**
     * Sorts entries newest first by posted_time, and a missing value counts as 0. The full times
     * are compared. Example: times 5000 and 4500 do not count as equal, and 5000 sorts first.
     */
    public static final class JSONArrayListComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            long lhsDate = lhs.optLong("posted_time", 0L);
            long rhsDate = rhs.optLong("posted_time", 0L);
            return Long.compare(rhsDate, lhsDate);
        }
    }

    /**
     * Body HTML before the bodySub02 marker, or the whole body when the marker is missing; read by
     * parseMyProfile and the new-notices parser, and handed to the section parser.
     */
    private String mCenterLeftSideAreaHtml;
    /**
     * Titles of every menu item from MenuRegistry.buildMenu(true), rebuilt on each parseMixiHome
     * call; it stays null until then, which makes resumeFromProgressiveRendering parse nothing.
     */
    private ArrayList<String> mElapsedHomeMenu;
    /**
     * Page JSON entries grouped by object type, or null when categorizeMixiHomeJson finds nothing;
     * the first pass and any resumed pass share it.
     */
    private HashMap<String, ArrayList<JSONObject>> mJsonArrayByObjectType;
    /**
     * Body HTML from the bodySub02 marker to the end, or the whole body when the marker is
     * missing.
     */
    private String mRightSideAreaHtml;
    /**
     * Index in the order array where a progressive pass stopped, or -1. Values of 0 or above count
     * as a resume point, both here and in parseMixiHome.
     */
    private int mSuspendedAt;
    /**
     * Set from mProgressiveParseMode at the start of each first pass and cleared when a suspension
     * happens or the first pass ends, so later passes run to the end.
     */
    private boolean mUseProgressiveRender;

    /**
     * Starts with no resume point (-1) and with empty HTML parts.
     */
    public MZ3HomeParser(boolean progressiveParseMode) {
        this.mProgressiveParseMode = progressiveParseMode;
        this.mSuspendedAt = -1;
        this.mRightSideAreaHtml = "";
        this.mCenterLeftSideAreaHtml = "";
    }

    private final void addDebugData(ArrayList<ListItem> list) {
    }

    /**
     * Files entry under its object's object_type, appending so each list keeps arrival order.
     * Entries without an object are logged and dropped. Example: an entry whose object_type is
     * "diary.rss" is added to the "diary" list, which is created on first use.
     */
    private final void addWithObjectType(HashMap<String, ArrayList<JSONObject>> map, JSONObject entry) {
        JSONObject jsonObject = entry.optJSONObject("object");
        if (jsonObject == null) {
            MyLog.e("entry has no object key");
            return;
        }
        String objectType = jsonObject.optString("object_type");
        if (objectType == null) {
            MyLog.e("entry's object has no object_type key");
            return;
        }
        // sub types are grouped under their base type
        switch (objectType) {
            case "activity.relation":
                objectType = "activity";
                break;
            case "activity.fan.follow":
                objectType = "activity";
                break;
            case "activity.community":
                objectType = "activity";
                break;
            case "diary.rss":
                objectType = "diary";
                break;
            default:
                break;
        }
        if (map.containsKey(objectType)) {
            ArrayList<JSONObject> arrayList = map.get(objectType);
            if (arrayList != null) {
                arrayList.add(entry);
                return;
            }
            return;
        }
        ArrayList<JSONObject> jsonArray = new ArrayList<>();
        jsonArray.add(entry);
        map.put(objectType, jsonArray);
    }

    /**
     * Returns object-type groups from the page JSON, or null in three cases: the wrapper built
     * from the page text contains "is_timeline":0, json is null or empty, or no entry was grouped.
     * Only the first element of the result array is read. A missing result array or a malformed
     * entry raises JSONException, which is logged, and any entries grouped before the failure are
     * still returned.
     */
    private final HashMap<String, ArrayList<JSONObject>> categorizeMixiHomeJson(String htmlMin, String json) {
        HashMap<String, ArrayList<JSONObject>> categorizedJsonArray = new HashMap<>();
        MyLog.d("  categorizeMixiHomeJson: start");
        long start = System.currentTimeMillis();
        if (new MixiJsonRPCWrapper(htmlMin).getOriginalJsonText().contains("\"is_timeline\":0")) {
            MyLog.i(" parse html of toppage");
            return null;
        } else if (json == null || json.length() == 0) {
            return null;
        } else {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray results = root.getJSONArray("result");
                if (results.length() > 0) {
                    JSONObject firstResult = results.getJSONObject(0);
                    categorizeMixiHomeJsonForFlowStockActivity(categorizedJsonArray, firstResult);
                }
            } catch (JSONException e) {
                MyLog.e(e);
            }
            if (categorizedJsonArray.size() == 0) {
                return null;
            }
            MyLog.d("  object_type:");
            Set<String> keys = categorizedJsonArray.keySet();
            for (String key : keys) {
                ArrayList<JSONObject> list = categorizedJsonArray.get(key);
                MyLog.d(new StringBuilder("   objectType[").append(key).append("] => [").append(list != null ? Integer.valueOf(list.size()) : null).append(']').toString());
            }
            MyLog.dWithElapsedTime("  categorizeMixiHomeJson: categorized [{elapsed}ms]", start);
            return categorizedJsonArray;
        }
    }

    /**
     * Feeds the activity, flow and stock arrays of result into addWithObjectType in that order,
     * skipping any missing array; getJSONObject throws if an element is not an object, which ends
     * the whole grouping.
     */
    private final void categorizeMixiHomeJsonForFlowStockActivity(HashMap<String, ArrayList<JSONObject>> jsonArrayByObjectType, JSONObject result) throws JSONException {
        JSONArray jsonArrayActivity = result.optJSONArray("activity");
        if (jsonArrayActivity != null) {
            int length = jsonArrayActivity.length();
            for (int i = 0; i < length; i++) {
                JSONObject entry = jsonArrayActivity.getJSONObject(i);
                addWithObjectType(jsonArrayByObjectType, entry);
            }
        }
        JSONArray jsonArrayFlow = result.optJSONArray("flow");
        if (jsonArrayFlow != null) {
            int length2 = jsonArrayFlow.length();
            for (int i2 = 0; i2 < length2; i2++) {
                JSONObject entry2 = jsonArrayFlow.getJSONObject(i2);
                addWithObjectType(jsonArrayByObjectType, entry2);
            }
        }
        JSONArray jsonArrayStock = result.optJSONArray("stock");
        if (jsonArrayStock != null) {
            int length3 = jsonArrayStock.length();
            for (int i3 = 0; i3 < length3; i3++) {
                JSONObject entry3 = jsonArrayStock.getJSONObject(i3);
                addWithObjectType(jsonArrayByObjectType, entry3);
            }
        }
    }

    /**
     * Walks homeOrder and has the section parser append each section that matches a menu title.
     * Names not in the menu are skipped. When mSuspendedAt is 0 or above, the walk starts there and
     * the value is consumed.
     */
    private final void parseMixiHomeByOrder(ListItem data, ArrayList<String> mListItems, String[] homeOrder) {
        if (data == null || mListItems == null || homeOrder == null) {
            return;
        }
        ArrayList<ListItem> listResults = data.items;
        boolean isDebugMode = (Boolean) ViewerPrefs.expandTopItems.getValue();
        MyLog.d("  parseMixiHomeByOrder: start");
        long start = System.currentTimeMillis();
        // Maps each menu title to its menu id. When two menu items share a title, the later one
        // wins, and topic names must equal these titles exactly to be parsed.
        HashMap<String, ElementGroup> titleMap = new HashMap<>();
        for (ListItem menuItem : MenuRegistry.buildMenu(true)) {
            titleMap.put(menuItem.title, menuItem.menuId);
        }
        MyLog.dWithElapsedTime("  parseMixiHomeByOrder: title map init [{elapsed}ms]", start);
        int orderSize = homeOrder.length;
        // resume from the position where progressive rendering suspended, if any
        int counter = 0;
        if (this.mSuspendedAt >= 0) {
            counter = this.mSuspendedAt;
            this.mSuspendedAt = -1;
        }
        MZ3HomeOrderedSectionParser mz3HomeOrderedSectionParser = new MZ3HomeOrderedSectionParser(this.mCenterLeftSideAreaHtml, this.mRightSideAreaHtml, this.mJsonArrayByObjectType);
        while (counter < orderSize) {
            String topicName = homeOrder[counter];
            ElementGroup id = titleMap.get(topicName);
            if (id == null) {
                counter++;
                continue;
            }
            // The size check runs before a matched topic is parsed, so a section is never cut in
            // half and the stored index always points at a name that is in the menu. Clearing the
            // flag makes the next call run to the end. Example: 16 items listed on reaching index
            // 4 stores 4 and returns, and the next call starts at 4.
            if (this.mUseProgressiveRender && listResults.size() > PROGRESSIVE_PARSE_LIMIT_LIST_SIZE) {
                this.mUseProgressiveRender = false;
                this.mSuspendedAt = counter;
                return;
            }
            mz3HomeOrderedSectionParser.parseMixiHomeForTarget(mListItems, listResults, isDebugMode, topicName, id);
            counter++;
        }
        MyLog.dWithElapsedTime("  parseMixiHomeByOrder: end [{elapsed}ms]", start);
    }

    /**
     * Second pass: parses the menu titles themselves in menu order, then rewrites
     * ViewerPrefs.expandedTopicIds as the old order with names over 100 characters and repeats
     * removed, followed by any menu titles it lacked. Example: old order [A, B, A] and menu [C, B]
     * give [A, B, C]. Nothing is parsed or rewritten when the menu list is empty, and the method
     * returns early when the saved order is null.
     */
    private final void parseMixiHomeByOrderForElapsedMenu(ListItem data, long start, ArrayList<String> elapsedHomeMenu) {
        String[] homeOrder = ViewerPrefs.expandedTopicIds;
        if (data == null || elapsedHomeMenu == null || homeOrder == null) {
            return;
        }
        if (elapsedHomeMenu.size() != 0) {
            parseMixiHomeByOrder(data, elapsedHomeMenu, elapsedHomeMenu.toArray(new String[0]));
            MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] parsed 2-pass[" + elapsedHomeMenu.size() + ']', start);
            HashSet<String> keySet = new HashSet<>();
            ArrayList<String> refined = new ArrayList<>(homeOrder.length + elapsedHomeMenu.size());
            for (String topic : homeOrder) {
                if (topic.length() <= 100 && !keySet.contains(topic)) {
                    refined.add(topic);
                    keySet.add(topic);
                }
            }
            for (String topic : elapsedHomeMenu) {
                if (!keySet.contains(topic)) {
                    refined.add(topic);
                    keySet.add(topic);
                }
            }
            String[] oldOrder = ViewerPrefs.expandedTopicIds;
            ViewerPrefs.expandedTopicIds = refined.toArray(new String[0]);
            MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] order renewed[" + homeOrder.length + ']', start);
        }
        ArrayList<ListItem> listResults = data.items;
        MyLog.d(" count: " + listResults.size());
        addDebugData(listResults);
    }

    /**
     * Adds one PROFILE item built from the profilePhoto block of the center/left HTML, unless
     * ViewerPrefs.valueCache already holds the key checked first. The name comes from the name
     * span with tags stripped and entities unescaped. Without a photo block or an id, no item is
     * added.
     */
    private final void parseMyProfile(String centerLeftSideHtml, ArrayList<ListItem> listResults) {
        long start = System.currentTimeMillis();
        if (ViewerPrefs.valueCache.containsKey("プロフィール")) {
            return;
        }
        StringUtil stringUtil = StringUtil.INSTANCE;
        String other = "<div class=\"profilePhoto\">";
        String profilePhoto = stringUtil.extractBetweenString(centerLeftSideHtml, other, "</div>");
        if (profilePhoto == null) {
            MyLog.w("my profile not found");
            MyLog.dWithElapsedTime("  parseMixiHomeMyProfile: プロフィール [{elapsed}ms]", start);
            return;
        }
        StringUtil stringUtil2 = StringUtil.INSTANCE;
        String other2 = "<p class=\"name\"><span>";
        String myProfileName = stringUtil2.extractBetweenString(profilePhoto, other2, "</span>");
        String myProfileName2 = stringUtil2.stripTags(" ".concat(myProfileName == null ? "" : myProfileName));
        // Takes the first run of digits after id= in a list_community.pl link. Example:
        // href="/list_community.pl?id=123" yields 123, which gives the url show_profile.pl?id=123.
        String myProfileId = StringUtil.extractMatchString("href=\"[^\"]+list_community.pl\\?.*?id=([0-9]+)", centerLeftSideHtml);
        if (myProfileId.length() != 0) {
            StringUtil stringUtil4 = StringUtil.INSTANCE;
            String other3 = "<img src=\"";
            String myProfileImageUrl = stringUtil4.extractBetweenString(profilePhoto, other3, ".jpg\"");
            if (myProfileImageUrl == null) {
                MyLog.w("my profile image not found");
            } else {
                // The thumbnail url is the image path with s inserted before the extension, so
                // .../abc.jpg becomes .../abcs.jpg. When no image is found, imageUrl stays null.
                myProfileImageUrl = myProfileImageUrl + "s" + ".jpg";
            }
            ListItem myProfileItem = new ListItem(ElementKind.PROFILE, null, 62);
            myProfileItem.setTitle(stringUtil.unescapeHtmlSpecialChars(myProfileName2));
            myProfileItem.body = " \n ";
            myProfileItem.setUrl("https://mixi.jp/show_profile.pl?id=" + myProfileId);
            myProfileItem.imageUrl = myProfileImageUrl;
            myProfileItem.menuId = ElementGroup.Other;
            listResults.add(myProfileItem);
            MyLog.dWithElapsedTime("  parseMixiHomeMyProfile: プロフィール [{elapsed}ms]", start);
            return;
        }
        MyLog.w("my id not found");
    }

    /**
     * Full top-page parse: clears data.items, then fills it in a fixed order of profile, new
     * notices, then sections. Each call resets the HTML parts, menu titles and JSON groups held in
     * fields, so later resume calls work from this page.
     */
    public final void parseMixiHome(String rawHtml, ListItem data, String json) {
        if (data == null) {
            MyLog.e("top is null");
            return;
        }
        long start = System.currentTimeMillis();
        ArrayList<ListItem> listResults = data.items;
        listResults.clear();
        StringUtil stringUtil = StringUtil.INSTANCE;
        String other = "<div id=\"bodyArea\"";
        // Narrows the page to the bodyArea div, falling back first to the contents of body and
        // then to the whole page when neither pair of markers is found.
        String bodyAreaMinified = stringUtil.extractBetweenString(rawHtml, other, "<!--/bodyArea--></div>");
        if (bodyAreaMinified == null) {
            StringUtil stringUtil2 = StringUtil.INSTANCE;
            String other2 = "<body>";
            bodyAreaMinified = stringUtil2.extractBetweenString(rawHtml, other2, "</body>");
            if (bodyAreaMinified == null) {
                bodyAreaMinified = rawHtml;
            }
        }
        MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] html minified(1)", start);
        this.mRightSideAreaHtml = "";
        this.mCenterLeftSideAreaHtml = "";
        if (bodyAreaMinified != null) {
            // Text before the bodySub02 div becomes the center/left area and text from it onward
            // becomes the right area; without the marker both get the whole body so section
            // parsing still has input.
            int centerLeftSideIndex = bodyAreaMinified.indexOf("<div id=\"bodySub02\"");
            if (centerLeftSideIndex == -1) {
                MyLog.ee("※HTML分離エラー");
                this.mRightSideAreaHtml = bodyAreaMinified;
                this.mCenterLeftSideAreaHtml = bodyAreaMinified;
            } else {
                String substring = bodyAreaMinified.substring(centerLeftSideIndex);
                this.mRightSideAreaHtml = substring;
                String substring2 = bodyAreaMinified.substring(0, centerLeftSideIndex);
                this.mCenterLeftSideAreaHtml = substring2;
            }
        }
        MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] html minified(2)", start);
        if (this.mCenterLeftSideAreaHtml.length() > 0) {
            parseMyProfile(this.mCenterLeftSideAreaHtml, listResults);
            MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] プロフィール", start);
        }
        if (rawHtml != null) {
            MZ3HomeNewNoticesParser.INSTANCE.parseNewNotices(rawHtml, this.mCenterLeftSideAreaHtml, listResults);
            MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] 新着通知", start);
        }
        // Rebuilt on every call from the menu; it is also used as the default topic order when
        // none has been saved yet.
        this.mElapsedHomeMenu = new ArrayList<>();
        for (ListItem menuItem : MenuRegistry.buildMenu(true)) {
            ArrayList<String> arrayList = this.mElapsedHomeMenu;
            arrayList.add(menuItem.title);
        }
        if (ViewerPrefs.expandedTopicIds == null) {
            ViewerPrefs.expandedTopicIds = this.mElapsedHomeMenu.toArray(new String[0]);
        }
        MenuRegistry.populateChildLists();
        MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] ready for parse", start);
        // May be null, in which case the section parser is given null for the JSON groups.
        this.mJsonArrayByObjectType = categorizeMixiHomeJson(rawHtml, json);
        // Only this first pass may suspend; the flag is cleared below or by the suspension itself.
        this.mUseProgressiveRender = this.mProgressiveParseMode;
        parseMixiHomeByOrder(data, this.mElapsedHomeMenu, ViewerPrefs.expandedTopicIds);
        String[] homeOrder = ViewerPrefs.expandedTopicIds;
        StringBuilder append = new StringBuilder(" parseMixiHome: [{elapsed}ms] parsed 1-pass[").append(homeOrder == null ? null : Integer.valueOf(homeOrder.length)).append(']');
        MyLog.dWithElapsedTime(append.toString(), start);
        // Suspended: the second pass is left for resumeFromProgressiveRendering, and data.items
        // holds only the items parsed so far.
        if (this.mSuspendedAt >= 0) {
            MyLog.iWithElapsedTime(" suspend by progressive-rendering: [{elapsed}ms]", start);
            return;
        }
        this.mUseProgressiveRender = false;
        parseMixiHomeByOrderForElapsedMenu(data, start, this.mElapsedHomeMenu);
        MyLog.dWithElapsedTime(" parseMixiHome: [{elapsed}ms] parsed, elapsed", start);
    }

    /**
     * Finishes a suspended parse on the same instance. It continues the first pass from
     * mSuspendedAt, or from index 0 when none is pending, then runs the second pass, and appends
     * the filler item from MZ3ListParser when addDummyData is set and items exist. It relies on
     * the HTML parts, JSON groups and menu titles left by parseMixiHome.
     */
    public final void resumeFromProgressiveRendering(ListItem data, boolean addDummyData) {
        if (data == null) {
            MyLog.e("top is null");
            return;
        }
        String[] homeOrder = ViewerPrefs.expandedTopicIds;
        if (ViewerPrefs.expandedTopicIds == null) {
            MyLog.e("homeOrder is null");
            return;
        }
        long start = System.currentTimeMillis();
        parseMixiHomeByOrder(data, this.mElapsedHomeMenu, ViewerPrefs.expandedTopicIds);
        String[] currentOrder = ViewerPrefs.expandedTopicIds;
        StringBuilder append = new StringBuilder(" resumeFromProgressiveRendering: [{elapsed}ms] parsed 1-pass[").append(currentOrder == null ? null : Integer.valueOf(currentOrder.length)).append(']');
        MyLog.dWithElapsedTime(append.toString(), start);
        parseMixiHomeByOrderForElapsedMenu(data, start, this.mElapsedHomeMenu);
        MyLog.dWithElapsedTime(" resumeFromProgressiveRendering: [{elapsed}ms] parsed, elapsed", start);
        if (data.items.size() > 0 && addDummyData) {
            MZ3ListParser.Companion.addDummyData(data);
        }
    }
}
