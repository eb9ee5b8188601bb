// The parts of AppUtilityHandler.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import adsession.AdSession;
import adsession2.AdSessionV2;
import adsessions.AdSessionRegistry;
import adsessions2.AdSessionRegistryV2;

import android.app.AlertDialog;
import android.app.UiModeManager;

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

import java.io.FileNotFoundException;

import java.net.URL;
import java.util.ArrayList;

import java.util.Collection;
import java.util.Collections;

import java.util.IdentityHashMap;
import java.util.concurrent.TimeUnit;

import omlog.OmLog;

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

public final class AppUtilityHandler implements TaskContinuation, ResultContinuation, ViewStateProcessor,
        ViewStateProcessorV2, ADGNativeAdTemplateListener, ADGPlayerAdListener, AsyncTaskListener, NodeVisitor {

    public AppUtilityHandler(ADGMediaView view) {
        this(6, view);

    public AppUtilityHandler(TimeUnit unit) {
        // Builds a kind 8 handler whose time source counts in the given unit.
        this(new TimeSource(Clocks.DEFAULT, unit));

    public AppUtilityHandler(AdvancedSettingsFragment fragment) {
        // Kind 10 is only reachable through this constructor.
        this.kind = 10;
        this.target = fragment;

    public AppUtilityHandler(TimeSource timeSource) {
        this.kind = 8;
        this.target = timeSource;

    // kind 8 works on a minute-based time source, kind 11 on the viewer preferences, any other kind on a bit set

        if (kind == 8) {
            return new TimeSource(Clocks.DEFAULT, TimeUnit.MINUTES);

                                    CloseableUtils.closeFinally(fileInputStream, null);

                                    CloseableUtils.closeFinally(fileInputStream, th5);

                    CloseableUtils.closeFinally(zipOutputStream, th8);

                CloseableUtils.closeFinally(zipOutputStream, null);

                CloseableUtils.closeFinally(fileOutputStream, th11);

            CloseableUtils.closeFinally(fileOutputStream, null);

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

                    // If the put fails, the error is logged and the state is returned without the
                    // key.

                        st.put("noOutputDevice", noOutputDevice);

                        OmLog.logError("Error with setting output device status", e);

                    return st;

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

                    switch (OutputDeviceSwitchV2.MAPPING[EnumOrdinals.ordinal(deviceType)]) {
                        case 1:
                            break;
                        default:
                            noOutputDevice = false;
                            break;

                        st.put("noOutputDevice", noOutputDevice);

                        OmLog.logFailure("Error with setting output device status", e);

                    return st;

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

                    }

                }

            }

        }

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

        }

            return null;
        }

        try {

        } catch (JSONException e) {

        }

    }

        try {

            } else {

            }
        } catch (JSONException e) {

        }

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
