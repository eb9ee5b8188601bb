/*
 * Classifies and rewrites mixi URLs. Rewriting turns external-app links and detail-page URLs into
 * the form that is loaded. Classification decides whether a page is shown natively, supports
 * paging, is a main list view, runs in PC mode, or lies inside a mixi domain. All methods are
 * static and keep no state. The news sort preference and Android's Uri parser are the only outside
 * inputs. Most checks are regex full matches or plain substring and prefix tests, so scheme, host
 * spelling and query text matter exactly as written.
 */
package tkmv.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


import kotlin.text.Regex;

import app.activity.MixiUrl;

public final class UrlController {
    public static final UrlController INSTANCE = new UrlController();

    private UrlController() {
    }

    @Nullable
    public static String filterDetailViewURLFromExternalApps(@Nullable String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String urlPath = uri.getPath();
        // A URI with no path, such as an opaque one, is rejected with null rather than returned
        // unchanged.
        if (urlPath == null) {
            return null;
        }
        if (urlPath.startsWith("/ex/view_news.pl")) {
            String url2 = url.replace("/mixi.jp/ex/view_news.pl", "/news.mixi.jp/view_news.pl");
            return url2;
        }
        if (!urlPath.startsWith("/ex/")) {
            return url;
        }
        String url3 = url.replace("/ex/", "/");
        return url3;
    }

    public static boolean isDetailViewNativeSupportedURL(@NotNull MixiUrl url) {
        // Accepted if any pattern matches. Photo home and album-list pages count only when no
        // owner_id parameter appears anywhere in the URL.
        return url.matchesPattern(new Regex("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*"))
                || url.matchesPattern(new Regex("https?://mixi\\.jp/view_diary\\.pl.*"))
                || url.matchesPattern(new Regex("https?://mixi\\.jp/view_community\\.pl.*"))
                || url.matchesPattern(new Regex("https?://news\\.mixi\\.jp/view_news\\.pl.*"))
                || url.matchesPattern(new Regex("https?://mixi\\.jp/view_album\\.pl.*"))
                || url.matchesPattern(new Regex("https?://api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox|noticebox)/[0-9a-z]+.*"))
                || url.matchesPattern(new Regex("https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*"))
                || url.matchesPattern(new Regex("https?://mixi\\.jp/view_voice\\.pl.*"))
                || (url.matchesPattern(new Regex("https?://photo\\.mixi\\.jp/(home|list_album)\\.pl.*")) && !url.matchesPattern(new Regex(".*owner_id=.*")));
    }

    public static boolean isDetailViewPagingSupportURL(@NotNull String url) {
        // matches() needs the whole URL to fit; only bbs, enquete and event detail pages and voice
        // lists are pageable.
        Pattern pattern1 = Pattern.compile("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*");
        if (!pattern1.matcher(url).matches()) {
            Pattern pattern2 = Pattern.compile("https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*");
            if (!pattern2.matcher(url).matches()) {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public static String filterDetailViewNativeSupportedURL(@NotNull String url) {
        Pattern mixiImageDiaryURLPattern = Pattern.compile("https?://mixi\\.jp/view_diary\\.pl.*");
        Matcher matcher = mixiImageDiaryURLPattern.matcher(url);
        if (matcher.matches() && !url.contains("full=")) {
            url = url + "&full=1";
        }
        if (url.startsWith("https://news.mixi.jp/list_news_category.pl")) {
            Context context = MyContext.INSTANCE.getContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Uses "1" when the preference is unset; the placeholder is replaced only in https
            // category-list URLs.
            String newsSortParam = preferences.getString("NewsListSortParam", "1");
            url = url.replace("{NEWS_SORT_TYPE}", newsSortParam);
            MyLog.ii(" ニュースURL変更: [" + newsSortParam + "], [" + url + "]");
        }
        // Adds the main view mode unless some view_mode is already present, using the same "&"
        // assumption as the diary case.
        if (Pattern.compile("https?://mixi\\.jp/view_community\\.pl.*").matcher(url).matches() && !url.contains("view_mode=")) {
            url = url + "&view_mode=main";
            MyLog.ii(" コミュニティURL変更： [" + url + "]");
        }
        return url;
    }

    public static boolean isMixiRedirectUrl(@Nullable String previousUrl) {
        if (previousUrl == null) {
            return false;
        }
        // Substring tests, so either scheme and any query still match.
        if (previousUrl.contains("://mixi.jp/redirect_community_notification.pl")) {
            return true;
        }
        return previousUrl.contains("://mixi.jp/redirect_check.pl");
    }

    public static boolean isMainViewSupportedURL(@Nullable String url) {
        // The diary prefixes require https, while the news patterns also accept http.
        return url != null && (url.startsWith("https://mixi.jp/new_friend_diary.pl")
                || url.startsWith("https://mixi.jp/list_diary.pl")
                || Pattern.compile("https?://news\\.mixi\\.jp/list_news_category\\.pl.*").matcher(url).matches()
                || Pattern.compile("https?://news\\.mixi\\.jp/show_ranking\\.pl.*").matcher(url).matches());
    }

    public static boolean isMixiAppUrl(@NotNull MixiUrl url) {
        return url.isSameAfterScheme("https://mixi.jp/list_appli.pl") || url.isSameAfterScheme("https://mixi.jp/recent_appli.pl") || url.isSameAfterScheme("https://mixi.jp/run_appli.pl");
    }

    public static boolean isPcModeUrl(@Nullable String url, @Nullable String currentUrl) {
        if (url == null) {
            return false;
        }
        // Three cases count as PC mode: app request lists, diary searches (submit=search), and
        // release_info item or scan pages.
        if (url.contains("://mixi.jp/list_appli_request.pl")) {
            return true;
        }
        if (url.contains("://mixi.jp/list_diary.pl") && url.contains("submit=search")) {
            return true;
        }
        if (url.contains("://mixi.jp/release_info.pl") && (url.contains("mode=item") || url.contains("mode=scan"))) {
            // A release_info item or scan URL counts only while the current page is also
            // release_info with the same id, e.g. id=3 on both gives true. A different or missing
            // id gives false.
            if (currentUrl != null && currentUrl.contains("://mixi.jp/release_info.pl")) {
                TkUtil util = TkUtil.INSTANCE;
                Map urlParams = util.getParamsFromUrl(url);
                String urlId = (String) urlParams.get("id");
                Map currentParams = util.getParamsFromUrl(currentUrl);
                String currentId = (String) currentParams.get("id");
                if (urlId == null) {
                    return false;
                }
                if (urlId.equals(currentId)) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    public static boolean isInvalidFileSchemeUrl(@Nullable String url) {
        return url != null && url.startsWith("file://");
    }

    public static boolean isMixiDomainUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        // A URL without a host gives false. Subdomains such as "photo.mixi.jp" pass the check
        // below.
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return host != null && (isHostInDomain(host, "mixi.jp") || isHostInDomain(host, "mixi.at"));
    }

    /** The two URLs are the same once the scheme is left out. */
    public static boolean equalsWithoutHttps(@NotNull String url, @Nullable String otherUrl) {
        return otherUrl != null && new MixiUrl(url).isSameAfterScheme(otherUrl);
    }

    /** Host and path are the same; query and fragment are left out. */
    public static boolean isSameDomainPath(@NotNull String url, @Nullable String otherUrl) {
        return otherUrl != null && new MixiUrl(url).isSameHostAndPath(otherUrl);
    }

    private static boolean isHostInDomain(@NotNull String host, @NotNull String domain) {
        // The dot before the domain keeps look-alike hosts such as "notmixi.jp" from matching.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
