/*
 * Drives the detail screen's WebView. Page start and page finish switch the activity's progress
 * bar on and off. Page finish also starts the ad banner job, recovers from a blank page by
 * reloading the initial page, and schedules any pending scroll restore. Each link the page follows
 * goes through shouldOverrideUrlLoading, which tests the URL against an ordered chain of patterns.
 * It then either opens another screen, the image viewer or an outside app and returns true, or
 * returns false so the WebView loads the link itself. The client reads and writes its
 * DetailActivity's flags, launchers and scroll fields, and keeps its own last URL and timestamps
 * to detect repeats.
 */
package app.ui.handlers;

import tkmv.R;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.appcompat.app.AppCompatActivity;
import app.viewer.AdController;
import kotlin.LazyKt;
import androidx.preference.PreferenceManager;

import kotlin.text.StringsKt;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.activity.AppSettings;
import app.activity.MixiUrl;
import app.connection.UrlUtil;
import app.keymap.AppSetupUtils;
import app.navigation.NavigationHelper;
import app.tracking.MixiUtils;
import app.viewer.AdBannerController;
import app.viewer.AdStartJob;





import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLogger;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkConfig;
import jp.quasatro.util.TkUtil;
import jp.quasatro.util.WebViewCookieUtil;

import tkmv.compose.ComposeActivityForProfileImage;
import tkmv.parser.UrlController;
import tkmv.ui.DetailActivity;

import androidx.appcompat.app.AppCompatActivity;


public final class DetailWebViewClient extends WebViewClient {
    public final DetailActivity activity;
    public final Lazy<MyLogger> logger;
    /**
     * URL of the last navigation that reached the end of shouldOverrideUrlLoading. Together with
     * lastNavigationTime it lets the same link within 500 ms be dropped.
     */
    public String lastUrl;
    public long lastNavigationTime = 0;
    /**
     * Time of the last issue_ticket navigation, 0 until the first one. A second such navigation
     * within 5000 ms is treated as a loop and clears the cookies.
     */
    public long lastRedirectTime = 0;

    public DetailWebViewClient(DetailActivity mActivity) {
        Intrinsics.checkNotNullParameter(mActivity, "mActivity");
        this.activity = mActivity;
        // The logger is built on the first getLogger call, not in the constructor.
        this.logger = LazyKt.lazy(() -> new MyLogger("DetailWebViewClient"));
    }

    public final MyLogger getLogger() {
        return this.logger.getValue();
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        getLogger().ii("onPageFinished : [" + url + "]");
        DetailActivity detailActivity = this.activity;
        AdBannerController adBannerController = detailActivity.getActivityHelper();
        // If the banner controller already reports started, a finished page only logs. Otherwise
        // an AdStartJob is launched on the lifecycle scope of the controller's activity.
        if (adBannerController.started) {
            adBannerController.logger.dd("already started");
        } else {
            AppCompatActivity baseActivity = adBannerController.activity;
            // The controller's activity must be set before the first page finishes; a null value
            // throws the uninitialized-property exception here.
            if (baseActivity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mActivity");
                throw null;
            }
            // The job reaches the controller through a WeakReference, so the pending coroutine
            // does not by itself keep the controller reachable.
            WeakReference<AdController> weakReference = new WeakReference<>(adBannerController);
            AdStartJob job = new AdStartJob(weakReference, baseActivity);
            BuildersKt.launch(MixiUtils.getLifecycleScope(baseActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> job.run(cont));
        }
        detailActivity.setSupportProgressBarVisibility(false);
        detailActivity.setSupportProgressBarIndeterminate(false);
        // A finished about:blank page outside a back navigation counts as a lost page. The flag is
        // set first, so a later about:blank finish skips this branch while the flag stays set.
        // Then the title, the history, the initial page at initCommentNo and the scroll position
        // are restored in that order.
        if (!detailActivity.isBackNavigating && StringsKt.startsWith(url, "about:blank", false)) {
            getLogger().dd(" force reload!");
            detailActivity.isBackNavigating = true;
            getLogger().dd("reload!");
            detailActivity.setActionBarTitle(detailActivity.originalTitle);
            // History is cleared before the reload, so going back cannot return to the blank page.
            view.clearHistory();
            detailActivity.loadInitialPage(detailActivity.initCommentNo);
            detailActivity.restoreScrollPosition();
        }
        // The restore runs scrollAnimDuration ms later on the activity handler. Clearing the flag
        // stops later page finishes from scheduling it again.
        if (detailActivity.scrollRestorePending) {
            int scrollX = detailActivity.restoreScrollX;
            int scrollY = detailActivity.restoreScrollY;
            detailActivity.getLogger().ii("WebView \u30b9\u30af\u30ed\u30fc\u30eb\u4f4d\u7f6e\u306e\u5fa9\u5143[" + scrollX + ", " + scrollY + "], waiting...");
            ScrollRestorer scrollRestorer = new ScrollRestorer(detailActivity, scrollX, scrollY);
            detailActivity.handler.postDelayed(scrollRestorer, detailActivity.scrollAnimDuration);
            detailActivity.scrollRestorePending = false;
        }
        detailActivity.updateOpenInBrowserMenuTitle();
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        getLogger().ii("onPageStarted : [" + url + "]");
        DetailActivity detailActivity = this.activity;
        // The indeterminate bar stays on until onPageFinished or shouldOverrideUrlLoading turns it
        // off, and the options menu is rebuilt for the new page.
        detailActivity.setSupportProgressBarVisibility(true);
        detailActivity.setSupportProgressBarIndeterminate(true);
        detailActivity.invalidateOptionsMenu();
        detailActivity.getClass();
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(failingUrl, "failingUrl");
        // The base WebViewClient handling runs first; this override only adds the log line.
        super.onReceivedError(view, errorCode, description, failingUrl);
        getLogger().ee("errorCode[" + errorCode + "], description[" + description + "], failingUrl[" + failingUrl + "]");
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(error, "error");
        // The base WebViewClient implementation cancels the load, so a page with a certificate
        // error is not shown; this override then logs the error.
        super.onReceivedSslError(view, handler, error);
        getLogger().ee("error[" + error + "]");
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean shouldOverride;
        Intrinsics.checkNotNullParameter(webView, "webView");
        getLogger().ii("[" + url + "]");
        if (url == null) {
            return false;
        }
        DetailActivity detailActivity = this.activity;
        // Supported mode and the progress bar are set from the target URL before any check below.
        // This happens even when the URL is then refused or handed elsewhere.
        if (UrlUtil.isSupportedUrl(url)) {
            detailActivity.setSupportedUrlMode(true);
        } else {
            detailActivity.setSupportedUrlMode(false);
        }
        detailActivity.setSupportProgressBarVisibility(false);
        detailActivity.setSupportProgressBarIndeterminate(false);
        UrlController urlController = UrlController.INSTANCE;
        // A refused URL returns true without loading, and does not update lastUrl or the
        // navigation time.
        if (urlController.isInvalidFileSchemeUrl(url)) {
            getLogger().ee("refuse invalid url[" + url + "]");
            return true;
        }
        boolean isMixiDomainUrl = urlController.isMixiDomainUrl(url);
        // With a custom background image set, in-domain targets get the background reapplied, and
        // other targets clear the gesture overlay's background.
        if (AppSettings.bgImagePath != null) {
            if (isMixiDomainUrl) {
                AppSetupUtils.setWebViewBackground(detailActivity);
            } else {
                GestureOverlayView gestureOverlayView = (GestureOverlayView) detailActivity.findViewById(R.id.topic_viewer_gesture_overlay_view);
                if (gestureOverlayView != null) {
                    gestureOverlayView.setBackgroundResource(0);
                }
            }
        }
        // If launching the mailto intent throws, the error is logged and the URL falls through to
        // the later checks instead of returning.
        if (StringsKt.startsWith(url, "mailto:", false)) {
            try {
                MixiUtils.logSelectItemEvent("/mailto/");
                detailActivity.shareLauncher.launch(new Intent("android.intent.action.VIEW", Uri.parse(url)), null);
                return true;
            } catch (Exception e) {
                getLogger().ee(e);
            }
        }
        if (StringsKt.startsWith(url, "mixi://photo-post/", false)) {
            String extractMatchString = StringUtil.extractMatchString("photo-post/(.*)", url);
            // An empty capture after photo-post/ falls through to the later checks. The app name
            // is the current title with its prefix removed, and an absent title becomes the empty
            // string.
            if (extractMatchString.length() > 0) {
                String currentTitle = detailActivity.getCurrentTitle();
                String appName = (currentTitle == null ? "" : currentTitle).replace("[mixi] ", "");
                getLogger().dd("intercept photo app[" + url + "], id[" + extractMatchString + "], name[" + appName + "]");
                Intent intent = detailActivity.getAdConfig().createPhotoPostIntent(detailActivity, extractMatchString, appName);
                detailActivity.composeLauncher.launch(intent, null);
                return true;
            }
        }
        // The match is on the exact end of the URL, so a profile image URL with a query string
        // skips this branch.
        if (StringsKt.endsWith(url, "://mixi.jp/add_profile_image.pl", false)) {
            try {
                MixiUtils.logSelectItemEvent("/create/add_profile_image/steal");
                detailActivity.getAdConfig().getClass();
                Intent intent = new Intent(detailActivity, ComposeActivityForProfileImage.class);
                detailActivity.historyDialogLauncher.launch(intent, null);
                return true;
            } catch (Exception e) {
                getLogger().ee(e);
            }
        }
        // Only URLs from the listed image hosts that end in .jpg open the in-app image viewer;
        // other image types continue below.
        if ((url.contains("://ic.photo.mixi.jp") || url.contains("://photoservice-imagecluster.img.mixi.jp") || url.contains("://img.mixi.net/photo")) && StringsKt.endsWith(url, ".jpg", false)) {
            try {
                MixiUtils.logSelectItemEvent("/" + Uri.parse(url).getHost() + "/");
                detailActivity.openImageViewer(url);
                return true;
            } catch (Exception e) {
                getLogger().ee(e);
            }
        }
        // Within the domain, exactly one of the following branches applies, tested in order. An
        // ignored repeat and the main-view branch leave overrideResult null and return true early,
        // so lastUrl and lastNavigationTime are not updated for them.
        if (isMixiDomainUrl) {
            getLogger().dd("[" + url + "]");
            String pageUrl = webView.getUrl();
            // The link is recorded only when the page currently shown, not the target, is a
            // supported URL.
            if (UrlUtil.isSupportedUrl(pageUrl)) {
                NavigationHelper.onMixiLinkNavigation(detailActivity, url, detailActivity.currentUrl);
            }
            Boolean overrideResult = null;
            if (UrlController.INSTANCE.isDetailViewNativeSupportedURL(new MixiUrl(url))) {
                long elapsed = System.currentTimeMillis() - this.lastNavigationTime;
                // Example: the same URL at 10000 ms and again at 10300 ms gives elapsed 300, which
                // is under 500, so the second tap is ignored. The ignored case returns early, so
                // the stored time stays at the first tap.
                if (Intrinsics.areEqual(url, this.lastUrl) && elapsed < 500) {
                    getLogger().ii("ignore double-link. elapsed[" + elapsed + "], url[" + url + "]");
                } else {
                    // The filtered URL, not the raw one, feeds both the tracking path and the data
                    // of the detail intent.
                    String filterDetailViewNativeSupportedURL = UrlController.INSTANCE.filterDetailViewNativeSupportedURL(url);
                    MixiUtils.logSelectItemEvent("/detail/" + TkUtil.INSTANCE.getTrackPathFromUrl(filterDetailViewNativeSupportedURL));
                    Intent intent = detailActivity.getAdConfig().createDetailIntent(detailActivity);
                    intent.setData(Uri.parse(filterDetailViewNativeSupportedURL));
                    detailActivity.detailLauncher.launch(intent, null);
                    overrideResult = Boolean.TRUE;
                }
            } else if (UrlController.INSTANCE.isMixiAppUrl(new MixiUrl(url))) {
                getLogger().dd("mixi\u30a2\u30d7\u30ea\u7cfbURL\u306a\u306e\u3067 Custom Tabs \u3067\u958b\u304f");
                detailActivity.sendToExternalBrowser(url);
                overrideResult = Boolean.TRUE;
            } else if (UrlController.INSTANCE.isPcModeUrl(url, detailActivity.currentUrl)) {
                overrideResult = Boolean.FALSE;
            } else if (UrlController.INSTANCE.isMainViewSupportedURL(url)) {
                MixiUtils.logSelectItemEvent("/category/" + TkUtil.INSTANCE.getTrackPathFromUrl(url));
                // The URL reaches the home activity through the LOCATION extra.
                Intent intent = new Intent("android.intent.action.MAIN");
                String packageName = detailActivity.getPackageName();
                String packageName2 = detailActivity.getPackageName();
                Intrinsics.checkNotNull(packageName2);
                String className = packageName2.replace(".debug", "");
                if (StringsKt.startsWith(className, "jp.quasatro.android.tkmixiviewerplus", false)) {
                    className = className + ".TkMixiViewerPlus";
                } else if (StringsKt.startsWith(className, "jp.quasatro.android.tkmixiviewerclassic", false)) {
                    className = className + ".TkMixiViewerClassic";
                } else {
                    className = className + ".TkMixiViewer";
                }
                // The component uses the unmodified package name. The class name comes from
                // The replaced name plus a suffix chosen by prefix.
                intent.setClassName(packageName, className);
                intent.putExtra("LOCATION", url);
                detailActivity.homeLauncher.launch(intent, null);
            } else {
                // Example: issue_ticket loads at 0 ms and then at 3000 ms. 3000 is under 5000, so
                // the cookies are cleared. lastRedirectTime is refreshed on every such load, so a
                // chain of loads each under 5 seconds apart keeps clearing.
                if (StringsKt.startsWith(url, "https://mixi.jp/issue_ticket.pl", false)) {
                    if (System.currentTimeMillis() - this.lastRedirectTime < 5000) {
                        getLogger().ii("\u30ea\u30c0\u30a4\u30ec\u30af\u30c8\u30eb\u30fc\u30d7\u691c\u51fa\uff1a\u30af\u30c3\u30ad\u30fc\u524a\u9664");
                        WebViewCookieUtil.INSTANCE.clearCookie(detailActivity);
                    }
                    this.lastRedirectTime = System.currentTimeMillis();
                }
                MixiUtils.logSelectItemEvent("/internal/" + TkUtil.INSTANCE.getTrackPathFromUrl(url));
                // Every remaining in-domain URL is logged under the internal path and loads inside
                // the WebView.
                overrideResult = Boolean.FALSE;
            }
            if (overrideResult == null) {
                return true;
            }
            shouldOverride = overrideResult.booleanValue();
        } else {
            // URLs with schemes other than http and https keep openInternal false and go to a VIEW
            // intent.
            boolean openInternal = false;
            if (StringsKt.startsWith(url, "http:", false) || StringsKt.startsWith(url, "https:", false)) {
                // The preference counts as true when it is unset.
                if (PreferenceManager.getDefaultSharedPreferences(MyContext.INSTANCE.getContext()).getBoolean("UseInternalBrowserForExternalUrl", true)) {
                    // hosts that are opened externally even when the internal browser is enabled
                    String[] externalAppHosts = {".youtube.com", "twitter.com", ".facebook.com"};
                    // Set before parsing, so a malformed URL or a null host leaves it true.
                    openInternal = true;
                    try {
                        String host = new URL(url).getHost();
                        if (host != null) {
                            for (int index = 0; index < 3; index++) {
                                if (StringsKt.endsWith(host, externalAppHosts[index], false)) {
                                    openInternal = false;
                                    break;
                                }
                            }
                        }
                    } catch (MalformedURLException e) {
                        getLogger().ee(e);
                    }
                }
            }
            // Both branches lead to a true result, so the WebView never loads an out-of-domain URL
            // itself.
            if (openInternal) {
                getLogger().dd("\u5185\u90e8\u30d6\u30e9\u30a6\u30b6 [" + url + "]");
                detailActivity.sendToExternalBrowser(url);
            } else {
                getLogger().dd("\u5916\u90e8\u30d6\u30e9\u30a6\u30b6 [" + url + "]");
                // A failing launch is only logged and still returns true.
                try {
                    MixiUtils.logSelectItemEvent("/external/" + TkUtil.INSTANCE.getTrackPathFromUrl(url));
                    detailActivity.shareLauncher.launch(new Intent("android.intent.action.VIEW", Uri.parse(url)), null);
                } catch (Exception e) {
                    getLogger().ee(e);
                }
            }
            shouldOverride = true;
        }
        // When the WebView will load the link itself and the current page is supported, its
        // vertical scroll is stored in restorePosition before the page changes.
        if (!shouldOverride) {
            getLogger().dd("\u5185\u8535\u30d6\u30e9\u30a6\u30b6\u5185\u306e\u9077\u79fb");
            String pageUrl = webView.getUrl();
            if (UrlUtil.isSupportedUrl(pageUrl)) {
                detailActivity.restorePosition = webView.getScrollY();
                getLogger().ii("last pos saved : " + detailActivity.restorePosition);
            }
        }
        // Recorded for every URL that reaches this point, whatever the result; the double-link
        // check reads both values.
        this.lastUrl = url;
        this.lastNavigationTime = System.currentTimeMillis();
        return shouldOverride;
    }
}
