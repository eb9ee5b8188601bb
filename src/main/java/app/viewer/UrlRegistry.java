/*
 * Keeps a static list of URL patterns with titles and finds a page title for a URL by prefix.
 * populateEntries fills the list once from MenuRegistry's top page, built menu, news and
 * news-ranking groups, plus one fixed notification entry. lookupTitle strips {...} placeholders
 * from each stored URL and keeps the longest stored URL whose stripped form starts the given URL.
 * Because the list is shared global state, lookupTitle returns "" for every URL except the diary
 * list until populateEntries has run.
 */
package app.viewer;

import tkmv.model.ListItem;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.quasatro.util.MyLog;

public abstract class UrlRegistry {

    /**
     * Static and shared. addEntry does no duplicate check, so the same URL can appear more than
     * once.
     */
    public static final java.util.ArrayList entries = new java.util.ArrayList();

    public static void addEntry(String url, String title) {
        entries.add(new UrlTitlePair(url, title));
    }

    public static String lookupTitle(String url) {
        // A diary-list prefix returns its title before the registry is consulted at all.
        if (url.startsWith(MenuRegistry.diaryList.url)) {
            return MenuRegistry.diaryList.title;
        }
        // 前方一致する候補のうち最も長い URL のものを採用する
        UrlTitlePair last = null;
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            UrlTitlePair entry = (UrlTitlePair) it.next();
            String entryUrl = entry.url;
            // Placeholders are removed non-greedily, and the text left over must match literally
            // as a prefix. Example: "list?id={id}" becomes "list?id=", which is a prefix of
            // "list?id=42".
            Pattern pattern = Pattern.compile("\\{.*?\\}");
            Matcher matcher = pattern.matcher(entryUrl);
            String prefix = matcher.replaceAll("");
            // An entry that strips to nothing is skipped, so a bare "{x}" pattern never matches
            // every URL.
            if (prefix.length() > 0) {
                boolean ok = url.startsWith(prefix);
                if (ok) {
                    StringBuffer sb = new StringBuffer().append("候補: ").append(entry.title).append(' ');
                    String urlPair = entry.url;
                    StringBuffer sb2 = sb.append(urlPair).append(", current[");
                    Integer currentLength = null;
                    if (last != null) {
                        String last2 = last.url;
                        if (last2 != null) {
                            currentLength = Integer.valueOf(last2.length());
                        }
                    }
                    MyLog.dd(sb2.append(currentLength).append(']').toString());
                    if (last != null) {
                        // Compares the raw stored URLs, placeholders included, not the stripped
                        // prefixes; on a tie the earlier entry stays. Example: for "a/b1",
                        // "a/{long}" (8 chars) beats "a/b" (3 chars), although both match.
                        if (urlPair.length() <= last.url.length()) {
                            continue;
                        }
                    }
                    last = entry;
                }
            }
        }
        StringBuffer resultSb = new StringBuffer();
        MyLog.dd(resultSb.append("found: ").append(last != null ? last.title : null).append(' ').append(last != null ? last.url : null).toString());
        // A matched entry whose title is null also yields "".
        if (last != null) {
            String titlePair = last.title;
            if (titlePair != null) {
                return titlePair;
            }
        }
        return "";
    }


    public static void populateEntries() {
        // The isEmpty guard means the list is filled only on the first call.
        if (entries.isEmpty()) {
            entries.clear();

            addEntry(MenuRegistry.topPage.url, MenuRegistry.topPage.title);
            java.util.ArrayList buildMenu = (java.util.ArrayList) MenuRegistry.buildMenu(false);
            int n = buildMenu.size();
            for (int i = 0; i < n; i++) {
                ListItem it = (ListItem) buildMenu.get(i);
                // A null menu item throws here instead of being registered.
                java.util.Objects.requireNonNull(it);
                addEntry(it.url, it.title);
            }

            // Fills the child groups before the newsGroup and newsRankingGroup items are read.
            MenuRegistry.populateChildLists();

            java.util.ArrayList items = (java.util.ArrayList) MenuRegistry.newsGroup.items;
            int n2 = items.size();
            for (int i = 0; i < n2; i++) {
                ListItem it = (ListItem) items.get(i);
                java.util.Objects.requireNonNull(it);
                addEntry(it.url, it.title);
            }

            items = (java.util.ArrayList) MenuRegistry.newsRankingGroup.items;
            int n3 = items.size();
            for (int i = 0; i < n3; i++) {
                ListItem it = (ListItem) items.get(i);
                java.util.Objects.requireNonNull(it);
                addEntry(it.url, it.title);
            }

            addEntry("https://mixi.jp/system/rpc.json", "通知");
        }
    }
}
