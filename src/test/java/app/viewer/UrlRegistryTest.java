/*
 * Checks UrlRegistry.lookupTitle once populateEntries has filled the registry. A URL takes the
 * title of its longest registered prefix, and an unknown host gives an empty string.
 */
package app.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import jp.quasatro.util.MyContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The page title the top-page refresh looks up for a URL: the longest registered prefix wins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlRegistryTest {
    @Test
    public void lookupTitlePicksTheLongestPrefixWithPlaceholdersRemoved() {
        MyContext.setContext(RuntimeEnvironment.getApplication());
        UrlRegistry.populateEntries();
        assertEquals("エンタメ アクセスランキング",
                UrlRegistry.lookupTitle("https://news.mixi.jp/show_ranking.pl?type=access&category_id=7"));
        // Query parameters past the registered part, here type and sort, do not change the
        // category title.
        assertEquals("社会", UrlRegistry.lookupTitle("https://news.mixi.jp/list_news_category.pl?id=1&type=bn&sort=2"));
        assertEquals("日記一覧", UrlRegistry.lookupTitle("https://mixi.jp/list_diary.pl?id=123"));
        // With no prefix matching, the result is the empty string rather than null.
        assertEquals("", UrlRegistry.lookupTitle("https://example.com/"));
    }
}
