package app.webview;

import adsession.AdSession;
import adsession2.AdSessionV2;
import adsessions.AdSessionRegistry;
import adsessions2.AdSessionRegistryV2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewParent;

import app.settings.AdvancedSettingsFragment;
import app.toppage.SendDebugLogListener;
import app.viewer.DialogClickListener2;

import com.socdm.adgeneration.ADG;
import com.socdm.d.adgeneration.nativead.ADGMediaView;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.nativead.template.ADGNativeAdTemplateListener;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.video.ADGPlayerAdListener;
import com.socdm.d.adgeneration.video.ADGPlayerAdManager;
import com.socdm.d.adgeneration.video.ADGPlayerError;

import devicestate.DeviceState;

import enumutil.EnumOrdinals;

import ioutil.CloseableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StorageUtil;

import omlog.OmLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.CDataNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

import statejson.OutputDeviceSwitch;
import statejson.StateJson;
import statejson2.OutputDeviceSwitchV2;
import statejson2.StateJsonV2;

import taskapi.CompletedTask;
import taskapi.PendingTask;
import taskapi.ResultContinuation;
import taskapi.TaskContinuation;

import taskutil.TaskUtils;

import timebase.Clocks;

import timing.TimeSource;

import treewalk.ViewTreeScanner;
import treewalk2.ViewTreeScannerV2;

import viewstate.ViewStateProcessor;
import viewstate.ViewVisitor;
import viewstate2.ViewStateProcessorV2;
import viewstate2.ViewVisitorV2;

/**
 * Shared implementation of several listeners and callbacks; {@link #kind} selects the role
 * an instance plays and {@link #target} holds the object that role works on.
 */
public final class AppUtilityHandler implements TaskContinuation, ResultContinuation, ViewStateProcessor,
        ViewStateProcessorV2, ADGNativeAdTemplateListener, ADGPlayerAdListener, AsyncTaskListener, NodeVisitor {
    /**
     * Every method casts target to the type its role expects, so calling a method meant for
     * another kind fails with a ClassCastException.
     */
    public int kind;
    public final Object target;

    public AppUtilityHandler() {
        // The default kind is 4, with a BitSet target.
        this(4);
    }

    public AppUtilityHandler(int kind) {
        // Only 8 and 11 are kept as given; any other value becomes kind 4 with a fresh BitSet
        // target, so new AppUtilityHandler(5) yields kind 4.
        this(kind == 8 || kind == 11 ? kind : 4, createTarget(kind));
    }

    public AppUtilityHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public AppUtilityHandler(ADGMediaView view) {
        this(6, view);
    }

    public AppUtilityHandler(TimeUnit unit) {
        // Builds a kind 8 handler whose time source counts in the given unit.
        this(new TimeSource(Clocks.DEFAULT, unit));
    }

    public AppUtilityHandler(AdvancedSettingsFragment fragment) {
        // Kind 10 is only reachable through this constructor.
        this.kind = 10;
        this.target = fragment;
    }

    public AppUtilityHandler(Activity activity) {
        // Kind 12 is only reachable through this constructor.
        this.kind = 12;
        this.target = activity;
    }

    public AppUtilityHandler(TimeSource timeSource) {
        this.kind = 8;
        this.target = timeSource;
    }

    // kind 8 works on a minute-based time source, kind 11 on the viewer preferences, any other kind on a bit set
    private static Object createTarget(int kind) {
        if (kind == 8) {
            return new TimeSource(Clocks.DEFAULT, TimeUnit.MINUTES);
        }
        if (kind == 11) {
            return MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        }
        return new BitSet();
    }

    /**
     * Returns the zip path, or null when the files directory is unavailable.
     */
    public static String zipDebugLogs(Context context) {
        File directory = StorageUtil.INSTANCE.getInternalStorageAppFilesDirectoryAsFile(context);
        if (directory == null) {
            MyLog.ee("directory is null");
            return null;
        }

        String attachmentFileName = directory.getAbsolutePath() + "/attach.zip";

        try {
            // Opening with append false replaces any earlier attach.zip.
            FileOutputStream fileOutputStream = new FileOutputStream(attachmentFileName, false);
            try {
                ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
                try {
                    String[] thisErrorLogNames = {
                            "log.txt",
                            "00_detail_view.html",
                            "response.html",
                            "response.txt",
                            "toppage.html",
                            "toppage_rpc.txt",
                            "20_post_response.txt",
                            "post_response_confirm.html",
                            "last_error_header.html",
                            "last_error_body.html",
                            "70_login_page.html",
                            "71_login_result.html",
                            "72_ssl_login_result.html",
                            "73_birthday_login_result.html",
                            "74_ssl_login_result2.html",
                            "60_groups_me_member.json",
                    };
                    int length = thisErrorLogNames.length;

                    int i = 0;
                    while (i < length) {
                        String name = thisErrorLogNames[i];
                        File file = new File(directory, name);
                        // Files that do not exist are skipped without an entry.
                        if (file.exists()) {
                            zipOutputStream.putNextEntry(new ZipEntry(name));
                            try {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                try {
                                    IOUtil.INSTANCE.copyFileWithoutClose(fileInputStream, zipOutputStream);
                                    CloseableUtils.closeFinally(fileInputStream, null);
                                } catch (Throwable th5) {
                                    CloseableUtils.closeFinally(fileInputStream, th5);
                                    throw th5;
                                }
                            } catch (Exception e) {
                                MyLog.e(e);
                            }
                            // The entry is closed even when reading the file failed, so the zip
                            // stays valid and the remaining files are still added; that entry may
                            // be empty or partial.
                            zipOutputStream.closeEntry();
                        }
                        i++;
                    }
                } catch (Throwable th8) {
                    // Closes with the pending failure in hand, then rethrows it to the outer
                    // handler.
                    CloseableUtils.closeFinally(zipOutputStream, th8);
                    throw th8;
                }
                // The zip stream is closed before the file stream, because ZipOutputStream writes
                // its central directory on close.
                CloseableUtils.closeFinally(zipOutputStream, null);
            } catch (Throwable th11) {
                CloseableUtils.closeFinally(fileOutputStream, th11);
                throw th11;
            }
            CloseableUtils.closeFinally(fileOutputStream, null);
        } catch (IOException e2) {
            MyLog.e(e2);
        }

        return attachmentFileName;
    }

    @Override
    public final JSONObject getState(View view) {
        int deviceType = 2;
        boolean noOutputDevice = true;
        // Kind 2 takes the first state and device path; every other kind uses the V2 path.
        switch (kind) {
            case 2:
                {
                    JSONObject st = StateJson.create(0, 0, 0, 0);
                    int currentModeType = DeviceState.uiModeManager.getCurrentModeType();
                    // UI mode type 4 is a television
                    int modeType = currentModeType != 1 && currentModeType == 4 ? CloseableUtils.ctvDeviceType : deviceType;
                    // A mapping value of 1 leaves noOutputDevice true; any other value sets it
                    // false.
                    switch (OutputDeviceSwitch.MAPPING[EnumOrdinals.ordinal(modeType)]) {
                        case 1:
                            break;
                        default:
                            noOutputDevice = false;
                            break;
                    }
                    // If the put fails, the error is logged and the state is returned without the
                    // key.
                    try {
                        st.put("noOutputDevice", noOutputDevice);
                    } catch (JSONException e) {
                        OmLog.logError("Error with setting output device status", e);
                    }
                    return st;
                }
            default:
                {
                    JSONObject st = StateJsonV2.create(0, 0, 0, 0);
                    UiModeManager manager = OmLog.uiModeManager;
                    // Without a UiModeManager the device type stays 2.
                    if (manager != null) {
                        int currentModeType = manager.getCurrentModeType();
                        // UI mode type 4 is a television
                        if (currentModeType != 1 && currentModeType == 4) {
                            deviceType = DeviceState.ctvDeviceType;
                        }
                    }
                    switch (OutputDeviceSwitchV2.MAPPING[EnumOrdinals.ordinal(deviceType)]) {
                        case 1:
                            break;
                        default:
                            noOutputDevice = false;
                            break;
                    }
                    try {
                        st.put("noOutputDevice", noOutputDevice);
                    } catch (JSONException e) {
                        OmLog.logFailure("Error with setting output device status", e);
                    }
                    return st;
                }
        }
    }

    @Override
    public final void iterateChildren(View view, JSONObject state, ViewVisitor visitor, boolean isMainFrame, boolean isUnderlying) {
        ArrayList rootViews = new ArrayList<>();
        AdSessionRegistry registry = AdSessionRegistry.instance;
        if (registry != null) {
            Collection sessions = Collections.unmodifiableCollection(registry.adSessions);
            // The identity map is sized from the session count; three sessions give 9.
            int capacity = sessions.size() * 2 + 3;
            IdentityHashMap seenRoots = new IdentityHashMap<>(capacity);
            sessionLoop: for (AdSession session : (Collection<AdSession>) sessions) {
                View adView = (View) session.adViewRef.get();
                if (adView != null && adView.isAttachedToWindow() && adView.isShown()) {
                    View current = adView;
                    // skip views that are inside a fully transparent ancestor
                    while (current != null) {
                        if (current.getAlpha() == 0.0F) {
                            continue sessionLoop;
                        }
                        ViewParent parent = current.getParent();
                        if (parent instanceof View) {
                            current = (View) parent;
                            continue;
                        }
                        current = null;
                    }
                    View rootView = adView.getRootView();
                    // The identity map makes each root view be scanned once, even when several ad
                    // views share one window.
                    if (rootView != null && !seenRoots.containsKey(rootView)) {
                        seenRoots.put(rootView, rootView);
                        float z = rootView.getZ();
                        // keep the root views ordered by their Z value
                        int index;
                        // Insertion sort from the tail keeps rootViews ordered by ascending Z, and
                        // equal Z values stay in arrival order; inserting Z 1 into [0, 2] gives
                        // [0, 1, 2].
                        for (index = rootViews.size(); index > 0 && ((View) rootViews.get(index - 1)).getZ() > z; index--) {}
                        rootViews.add(index, rootView);
                    }
                }
            }
        }
        for (View rootView : (ArrayList<View>) rootViews) {
            // The target must be a ViewStateProcessor here, and the visitor must be a
            // ViewTreeScanner.
            ViewStateProcessor processor = (ViewStateProcessor) this.target;
            ((ViewTreeScanner) visitor).visitView(rootView, processor, state, isUnderlying);
        }
    }

    @Override
    public final CompletedTask continueWithResult(Object result) {
        // The result is ignored; this always completes with Boolean.TRUE.
        return TaskUtils.completed(Boolean.TRUE);
    }

    @Override
    public final Object continueWith(PendingTask task) {
        // Always returns null, whatever the task.
        return null;
    }

    @Override
    public final void iterateChildren(View view, JSONObject state, ViewVisitorV2 visitor, boolean isMainFrame, boolean isUnderlying) {
        ArrayList rootViews = new ArrayList<>();
        AdSessionRegistryV2 registry = AdSessionRegistryV2.instance;
        if (registry != null) {
            Collection sessions = Collections.unmodifiableCollection(registry.adSessions);
            int capacity = sessions.size() * 2 + 3;
            IdentityHashMap seenRoots = new IdentityHashMap<>(capacity);
            sessionLoop: for (AdSessionV2 session : (Collection<AdSessionV2>) sessions) {
                View adView = (View) session.adViewRef.get();
                // Only ad views that are attached, shown and have no ancestor with zero alpha add
                // their root view.
                if (adView != null && adView.isAttachedToWindow() && adView.isShown()) {
                    View current = adView;
                    // skip views that are inside a fully transparent ancestor
                    while (current != null) {
                        if (current.getAlpha() == 0.0F) {
                            continue sessionLoop;
                        }
                        ViewParent parent = current.getParent();
                        if (parent instanceof View) {
                            current = (View) parent;
                            continue;
                        }
                        current = null;
                    }
                    View rootView = adView.getRootView();
                    if (rootView != null && !seenRoots.containsKey(rootView)) {
                        seenRoots.put(rootView, rootView);
                        float z = rootView.getZ();
                        // keep the root views ordered by their Z value
                        int index;
                        for (index = rootViews.size(); index > 0 && ((View) rootViews.get(index - 1)).getZ() > z; index--) {}
                        rootViews.add(index, rootView);
                    }
                }
            }
        }
        for (View rootView : (ArrayList<View>) rootViews) {
            // The target must be a ViewStateProcessorV2 here, and the visitor must be a
            // ViewTreeScannerV2.
            ViewStateProcessorV2 processor = (ViewStateProcessorV2) this.target;
            ((ViewTreeScannerV2) visitor).visitView(rootView, processor, state, isUnderlying);
        }
    }

    public final void addCookieHeaders(HashMap addHeaders) {
        String cookieHeader = null;

        try {
            JSONArray cookieArray = getCookiesArray();
            if (cookieArray != null) {
                int cookieCount = cookieArray.length();
                String cookie = "";

                for (int i = 0; i < cookieCount; i++) {
                    JSONObject jObj = cookieArray.getJSONObject(i);

                    String name = jObj.getString("name");
                    String value = jObj.getString("value");

                    if (i >= 1) {
                        cookie = cookie + "; ";
                    }

                    // Entries are joined with "; ", so cookies a=1 and b=2 give "a=1; b=2".
                    cookie = cookie + name + "=" + value;
                }

                // The header is assigned only after every entry parses, so one malformed entry
                // drops the whole cookie header. An empty array gives "" and no header is set.
                cookieHeader = cookie;
            }
        } catch (JSONException e) {
            MyLog.e(e);
        }
        if (cookieHeader != null && cookieHeader.length() != 0) {
            MyLog.dd("set cookie");
            // The header name is lowercase "cookie".
            addHeaders.put("cookie", cookieHeader);
        }
    }

    /**
     * The target must be an AdvancedSettingsFragment. A missing prefs file throws
     * FileNotFoundException. A null context returns false without writing.
     */
    public final boolean copySharedPrefsToZip(String fileName, ZipOutputStream zipOutputStream) throws FileNotFoundException {
        Context context = ((AdvancedSettingsFragment) target).findContext();
        if (context == null) {
            return false;
        }
        String path = context.getApplicationInfo().dataDir + "/shared_prefs/" + fileName;
        FileInputStream fileInputStream = new FileInputStream(new File(path));
        boolean copied;
        try {
            // Only the input stream is closed here; the zip stream and its current entry stay with
            // the caller.
            copied = IOUtil.INSTANCE.copyFileWithoutClose(fileInputStream, zipOutputStream);
        } catch (Throwable th) {
            CloseableUtils.closeFinally(fileInputStream, th);
            throw th;
        }
        CloseableUtils.closeFinally(fileInputStream, null);
        return copied;
    }

    // Collects the normalised text of the visited nodes into the target StringBuilder
    @Override
    public final void head(Node node, int depth) {
        Object target = this.target;
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode) node;
            StringBuilder builder = (StringBuilder) target;
            String wholeText = textNode.getWholeText();
            // CDATA text is appended verbatim; other text has its whitespace normalised unless the
            // Element.p check holds for textNode.a.
            if (!Element.p(textNode.a) && !(textNode instanceof CDataNode)) {
                StringUtil.appendNormalisedWhitespace(builder, wholeText, TextNode.p(builder));
            } else {
                builder.append(wholeText);
            }
        } else if (node instanceof Element) {
            Element element = (Element) node;
            StringBuilder builder = (StringBuilder) target;
            // A block or br element puts one space before its text, and never at the start of an
            // empty builder.
            if (builder.length() > 0 && (element.isBlock() || element.nameIs("br")) && !TextNode.p(builder)) {
                builder.append(' ');
            }
        }
    }

    public final JSONArray getCookiesArray() {
        SharedPreferences sharedPreferences = (SharedPreferences) this.target;
        String cookieJson = null;
        if (sharedPreferences != null) {
            cookieJson = sharedPreferences.getString("mixi_cookies", null);
        }

        // A missing key or null preferences returns null. Unparsable JSON is logged and also
        // returns null, so callers must handle null.
        if (cookieJson == null) {
            MyLog.ww("no cookies");
            return null;
        }

        JSONArray arrCookies = null;
        try {
            arrCookies = new JSONArray(cookieJson);
        } catch (JSONException e) {
            MyLog.e(e);
        }
        return arrCookies;
    }

    public boolean saveTokensFromJson(String jsonString) {
        boolean res = false;

        try {
            JSONObject jObj = new JSONObject(jsonString);

            // Both tokens must be present; if either is missing nothing is written and false is
            // returned.
            if (jObj.has("access_token") && jObj.has("refresh_token")) {
                String access_token = jObj.getString("access_token");
                String refresh_token = jObj.getString("refresh_token");

                SharedPreferences.Editor editor = ((SharedPreferences) target).edit();

                editor.putString("APIAccessToken20130627", access_token);
                editor.putString("APIRefreshToken", refresh_token);
                // apply() commits in the background, so true is returned before the values reach
                // disk.
                editor.apply();

                MyLog.i("token saved");

                res = true;
            } else {
                MyLog.e("access token or refresh token not found");
            }
        } catch (JSONException e) {
            MyLog.e("Json Parse Error", e);
        }
        return res;
    }

    /**
     * The dialog title and message are fixed; the title and message arguments only go to the send
     * listener.
     */
    public void showDebugLogConfirm(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("デバッグログの送信確認");
        builder.setMessage("ご迷惑をおかけして申し訳ありません。\n\nmixiの仕様変更により利用できなくなっている可能性があります。\n既に修正版が公開されている可能性がありますのでGoogle Play Storeでアップデートの確認をお願いします\n(公開されていない場合は公開までいましばらくお待ち下さい。)\n\nまた、デバッグログを作者に送付することで今後のバージョンでの修正に協力することが出来ます。\n但し、ログには個人情報を含む場合がありますのであらかじめご了承下さい。\nデバッグログを送付する場合は、次の画面で「Gmail」を選択して下さい。");
        builder.setPositiveButton("アップデート確認", new DialogClickListener2(this, 15, context));
        builder.setNeutralButton("送付する", new SendDebugLogListener(context, message, this, title));
        builder.show();
    }

    @Override
    public final void onClickAd() {
        Object target = this.target;
        switch (kind) {
            // Kind 5 has an ADG target; every other kind is treated as having an ADGMediaView
            // target. A null lookup result drops the click.
            case 5:
                {
                    com.socdm.d.adgeneration.q_2 listener = ADG.m((ADG) target);
                    if (listener != null) {
                        listener.onClickAd();
                    }
                    return;
                }
            default:
                {
                    ADGNativeAd ad = ADGMediaView.b((ADGMediaView) target);
                    if (ad != null) {
                        ad.callOnClick();
                    }
                    return;
                }
        }
    }

    @Override
    public final void onError(Exception e) {
        // The target must be a URL.
        LogUtils.d("Beacon request failed.(" + e.getMessage() + ") " + ((URL) target).toString());
    }

    @Override
    public final void onFailedToPlayAd(ADGPlayerError error) {}

    @Override
    public final void onReadyToPlayAd() {
        ADGMediaView mediaView = (ADGMediaView) this.target;
        ADGPlayerAdManager manager = ADGMediaView.a(mediaView);
        // Without a player manager, nothing is shown.
        if (manager == null) {
            return;
        }
        manager.showAd(mediaView);
    }

    @Override
    public final void onStartVideo() {}

    @Override
    public final void onSuccess(Object result) {
        // The target must be a URL.
        LogUtils.d("Beacon request succeed. " + ((URL) target).toString());
    }

    @Override
    public final void tail(Node node, int depth) {
        if (node instanceof Element) {
            Element element = (Element) node;
            Node next = node.nextSibling();
            // After a block element that is followed by text or by an element not formatted as a
            // block, one space keeps the two texts from running together.
            if (element.isBlock()
                    && (next instanceof TextNode || next instanceof Element && !((Element) next).d.formatAsBlock())) {
                StringBuilder builder = (StringBuilder) this.target;
                if (!TextNode.p(builder)) {
                    builder.append(' ');
                }
            }
        }
    }
}
