/*
 * The main list screen: onCreate wires ads, the shared registries, the RecyclerView and the
 * toolbar, then either shows a root saved in mRoot or calls openLocation. A list load runs through
 * doDownloadByThread, which records the item and its URL in mHttpRequestData and mCurrentLocation,
 * sets mNetworking, builds mFetcher with newRequest and launches FetchCompleteTask.
 * onFinishDownload parses the response into that root, and reflectToppageDataToListView copies its
 * children into items, the list the adapter holds. mNetworking is the guard that
 * doDownloadByThread, doReload and stopRefreshIfIdle check and that doStop clears. Each launchers
 * slot reports to the ActivityResultHandler with the same index, and the static methods at the end
 * are what those handlers, dialogs and listeners call.
 */
package app.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.activity.AppSettings;
import app.activity.MixiUrl;
import app.activity.ViewerPrefs;
import app.callbacks.ActionCallback;
import app.connection.MixiAuthHelper;
import app.detail.ListScroller;
import app.fetch.BaseRequest;
import app.fetch.FetchResult;
import app.fetch.FetchResultType;
import app.fetch.HttpMethod;
import app.fetch.MixiApiClient;
import app.fetch.MixiRequest;
import app.io.MessageRepository;
import app.keymap.AppSetupUtils;
import app.toppage.CacheCleaner;
import app.toppage.CacheCleanerRunner;
import app.toppage.LoadToppageListJob;
import app.toppage.StartupLoader;
import app.toppage.ToolbarButtonBinder;
import app.toppage.ToppageFetcher;
import app.toppage.ToppageRefresh;
import app.ui.handlers.FeedAdapter;
import app.webview.AppUtilityHandler;
import app.viewer.util.ViewerUtils;
import binding.ViewBinding;
import jp.quasatro.android.tkmixiviewer.TkMixiViewer;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.MyLogger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import tkmv.R;
import tkmv.compose.ComposeActivityForDiary;
import tkmv.compose.ComposeActivityForVoice;
import tkmv.config.ConfigActivity;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.ui.DetailActivity;
import tkmv.ui.GestureActivity;
import tkmv.ui.LoginActivity;
import tkmv.ui.MultiSelectActivity;
import tkmv.ui.MyRecyclerView;

/**
 * The main screen: the top page and the category lists, loaded into one RecyclerView. Items open
 * either another list here or the detail screen; posting and settings are reached from the
 * toolbar and the menu.
 */
public class MainActivityBase extends GestureActivity {
    /**
     * Default location when the intent has no LOCATION extra. Locations that match it by
     * isSameHostAndPath take the top-page path in openLocation, doReload and onFinishDownload, and
     * pressing back there offers to exit instead of finishing.
     */
    public static final String TOP_PAGE_URL = "https://mixi.jp/";

    /** Start of the startup measurement; the loaders log their times against it. */
    public static long sStartedAt = System.currentTimeMillis();
    /** The root item of each list page, by its URL. */
    public static final SelectedDataMap mRoot = new SelectedDataMap();
    public static final Object Companion = new Object();

    private final MyLogger logger = new MyLogger("MainActivityBase: ");

    /**
     * True from the start of a fetch until doStop or runNoticeAction clears it. While it is set,
     * doDownloadByThread and doReload return at once and pull-to-refresh only hides its spinner.
     */
    private boolean mNetworking;
    /**
     * One-shot flag: onResultRefresh sets it so that the next onFinishDownload skips the "loaded"
     * toast, and onFinishDownload clears it again.
     */
    private boolean mDisableDownloadToast;
    /**
     * Starts at the top page, so it is never null, even before readIntent runs.
     */
    private MixiUrl mCurrentLocation = new MixiUrl(TOP_PAGE_URL);
    /**
     * Root item of the list being shown. doReload fetches it again, and onFinishDownload parses
     * the new page into it.
     */
    private ListItem mHttpRequestData;
    private int mRetryCount;
    /**
     * The request in flight. doStop sets its session's cancel flag and drops the reference.
     */
    private BaseRequest mFetcher;
    /**
     * The cast through Object holds only when the running instance is a TkMixiViewer. Any other
     * instance throws ClassCastException here, during construction. The listener is created on the
     * first getMFetchCompleteListener call.
     */
    private final Lazy<Object> mFetchCompleteListener = LazyKt.lazy(new LazyViewFactory((TkMixiViewer) (Object) this, 1)::invoke);
    private boolean mTopMenuMoveMode;
    /**
     * -1 means no source row has been picked yet. moveTopMenu uses this value to tell the first
     * tap from the second.
     */
    private int mTopMenuMoveFrom = -1;
    private boolean mMultiTouchZooming;
    /**
     * Index into items that showMenuHideConfirmDialog reads. It must still be a valid index when
     * that dialog opens.
     */
    private int mLastSelectedContextMenuInfoPosition;
    /**
     * Raw text of the last downloaded page. onSaveInstanceState saves it to
     * saved_main_response.html, and onCreate reads it back from that file when it restores a saved
     * root.
     */
    private String mResponseTextForCurrentLocation;
    private final View.OnClickListener onClickProfileNotice = new app.handlers.ClickDispatcher((TkMixiViewer) (Object) this);
    private final View.OnLongClickListener onLongClickProfileNotice = new MenuLongClickListener((TkMixiViewer) (Object) this);
    private final Lazy<Object> mRecyclerViewPresenter = LazyKt.lazy(new LazyViewFactory((TkMixiViewer) (Object) this, 3)::invoke);
    /**
     * The adapter holds this same instance. It is therefore changed in place (clear, addAll,
     * remove, add) and followed by notifyDataSetChanged, never replaced.
     */
    private final ArrayList<ListItem> items = new ArrayList<>();
    private ViewModelHolder viewModel;
    private AdBannerController adController;

    /**
     * Filled by a field initializer, so every launcher is registered during construction, before
     * the activity starts, as androidx requires of registerForActivityResult.
     */
    private final ActivityResultLauncher<Intent>[] launchers = newLaunchers();
    private ActivityResultLauncher<Intent> aboutLauncher;

    @SuppressWarnings("unchecked")
    private ActivityResultLauncher<Intent>[] newLaunchers() {
        // Fifteen slots with slot 0 left null. Slots 1 to 14 each pass their result to the
        // ActivityResultHandler of the same number, so launchers[7] reports to handler 7.
        ActivityResultLauncher<Intent>[] list = new ActivityResultLauncher[15];
        for (int i = 1; i <= 14; i++) {
            list[i] = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, i));
        }
        // Assigned while the launchers initializer runs. This works only because aboutLauncher has
        // no initializer of its own: one placed after launchers would overwrite this value.
        aboutLauncher = list[11];
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on each creation, so the elapsed time logged at the end of onCreate measures this
        // screen and not the whole process.
        sStartedAt = System.currentTimeMillis();
        AppSetupUtils.initAppConfig(this);
        // The orientation is read only after initAppConfig has run, and both steps come before
        // super.onCreate.
        setRequestedOrientation(AppSettings.screenOrientation);
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds any content. Requesting
        // them later throws.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        ViewBinding binding = (ViewBinding) new LazyViewFactory((TkMixiViewer) (Object) this, 0).invoke();

        // Any failure in ad-type detection or config loading is logged and swallowed, so onCreate
        // still continues with the ad controller and the rest of the setup.
        try {
            ads.AdSettings.adType = ads.AdSettings.detectAdType(this, jp.quasatro.util.TkConfig.getDebugMode());
            ViewerUtils.Companion.autoLoadAdConfigIfExpired(this);
        } catch (Throwable e) {
            MyLog.e(e);
        }
        // Looked up through the AdController interface and cast to AdBannerController. The cast
        // fails if Koin registers another type under that interface.
        adController = (AdBannerController) org.koin.java.KoinJavaComponent.get(AdController.class);
        adController.activity = this;
        adController.caller = "TkMixiViewer";
        adController.initAd(this);

        readIntent(getIntent());

        UrlRegistry.populateEntries();
        MenuRegistry.populateChildLists();
        // mRoot is static and can outlive this activity, so the defaults are put only when it is
        // empty.
        if (mRoot.isEmpty()) {
            mRoot.putDefaults();
        }

        // ViewModelProvider returns the same ViewModelHolder across configuration changes. Its
        // cache is given to the adapter and observed for the lifetime of this activity.
        viewModel = new ViewModelProvider(this, (ViewModelProvider.Factory) new LazyViewFactory((TkMixiViewer) (Object) this, 4).invoke()).get(ViewModelHolder.class);
        MyRecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives items by reference, which is why every list change below goes
        // through this field.
        recyclerView.setAdapter(new FeedAdapter(this, this, items, new ActionCallback(recyclerView, 4, this), new ViewerCallback(this, 2), viewModel.cache));
        viewModel.cache.observe(this, new LiveDataObserverAdapter(new ViewerCallback(this, 3)));
        recyclerView.setOnTouchListener(new ViewerTouchListener(this));

        SwipeRefreshLayout swipe = binding.swipeRefreshLayout;
        swipe.setColorSchemeResources(R.color.swipe_arrow_body, R.color.swipe_circle_background, R.color.swipe_arrow, R.color.swipe_circle_body);
        swipe.setDistanceToTriggerSync(jp.quasatro.util.TkUtil.INSTANCE.dipToPixel(this, 32));
        swipe.setOnRefreshListener(new ActivityResultHandler(this, 0));

        findViewById(R.id.toolbar_button_3).setOnClickListener(new ViewClickHandler(this, 0));
        findViewById(R.id.toolbar_button_4).setOnClickListener(new ViewClickHandler(this, 1));
        new ToolbarButtonBinder(this).bindToolbarButtons(new ActionDispatcher(this, 0));
        ViewerUtils.Companion.setupMenuButton(this, AppSettings.getIconColor(), new app.ui.handlers.MenuHolder());
        if (!AppSettings.showToolbar) {
            findViewById(R.id.layoutAGroupView).setVisibility(View.GONE);
        }
        ViewerUtils.updateGpuRenderingMode(this, sStartedAt);
        initGesture();

        // While the first login is pending, doDownloadByThread refuses to fetch. The login result
        // (handler 1) then reloads on RESULT_OK or finishes the screen otherwise.
        if (ViewerUtils.Companion.isInitialLoginPending()) {
            launchers[1].launch(new Intent(this, LoginActivity.class));
        }
        launch((scope, cont) -> new CacheCleanerRunner(new CacheCleaner(this)).run(cont));
        // A root is restored only when the activity is recreated from saved state and mRoot still
        // holds a non-empty root for the location. In every other case openLocation loads the
        // page.
        ListItem saved = savedInstanceState == null ? null : mRoot.get(mCurrentLocation.url);
        if (saved != null && !saved.items.isEmpty()) {
            mHttpRequestData = saved;
            mResponseTextForCurrentLocation = IOUtil.INSTANCE.loadInternalStorageAppFileToString(this, "saved_main_response.html");
            reflectToppageDataToListView(saved);
        } else {
            openLocation();
        }
        MyLog.iWithElapsedTime("startupseq[{elapsed}ms] onCreate done", sStartedAt);
    }

    /** Runs a suspend block in the activity's lifecycle scope. */
    private void launch(Function2<CoroutineScope, Continuation<? super Unit>, Object> block) {
        // The lifecycle scope cancels the block when the activity is destroyed, so jobs started
        // here do not outlive the screen.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    private void readIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing extras bundle or a missing LOCATION extra both lead to the top page.
        String location = extras == null ? null : extras.getString("LOCATION");
        mCurrentLocation = new MixiUrl(location == null ? TOP_PAGE_URL : location);
        setDefaultTitle(extras == null ? null : extras.getString("TITLE"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so restartActivity, which reads getIntent, starts
        // again from the latest location.
        setIntent(intent);
        readIntent(intent);
        openLocation();
    }

    /** Shows the page of mCurrentLocation: the top page from its cache, any other list by download. */
    private void openLocation() {
        // The top page is first drawn from MenuRegistry's cached copy, and a job then loads it.
        // Any other URL is downloaded, using its stored root or a new CATEGORY item titled with
        // the current screen title.
        if (mCurrentLocation.isSameHostAndPath(TOP_PAGE_URL)) {
            reflectToppageDataToListView(MenuRegistry.getTopPage());
            launch((scope, cont) -> new LoadToppageListJob(new StartupLoader(this)).run(cont));
        } else {
            ListItem item = mRoot.get(mCurrentLocation.url);
            doDownloadByThread(item != null ? item : new ListItem(ElementKind.CATEGORY, tkmv.model.ElementGroup.Other, getTitle().toString(), mCurrentLocation.url, 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adController.restartAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adController.markResumed();
    }

    @Override
    protected void onDestroy() {
        // The ad is stopped before the superclass tears the activity down.
        adController.stopAd();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            adController.logStart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Still inside the lifecycle scope, so the save runs as long as the activity has not been
        // destroyed.
        launch(new ResponseSaver(this, "saved_main_response.html", null));
    }

    // region accessors in the forms the callers use
    public MyLogger getLogger() {
        return logger;
    }

    public boolean getMNetworking() {
        return mNetworking;
    }

    public boolean isMNetworking() {
        return mNetworking;
    }

    public void setMNetworking(boolean networking) {
        mNetworking = networking;
    }

    public boolean getMDisableDownloadToast() {
        return mDisableDownloadToast;
    }

    public void setMDisableDownloadToast(boolean disable) {
        mDisableDownloadToast = disable;
    }

    public MixiUrl getMCurrentLocation() {
        return mCurrentLocation;
    }

    public void setMCurrentLocation(MixiUrl location) {
        mCurrentLocation = location;
    }

    public ListItem getMHttpRequestData() {
        return mHttpRequestData;
    }

    public int getMRetryCount() {
        return mRetryCount;
    }

    public void setMRetryCount(int count) {
        mRetryCount = count;
    }

    public BaseRequest getMFetcher() {
        return mFetcher;
    }

    public void setMFetcher(BaseRequest fetcher) {
        mFetcher = fetcher;
    }

    @SuppressWarnings("unchecked")
    public Function1<Object, Object> getMFetchCompleteListener() {
        return (Function1<Object, Object>) mFetchCompleteListener.getValue();
    }

    public boolean getMTopMenuMoveMode() {
        return mTopMenuMoveMode;
    }

    public boolean getMMultiTouchZooming() {
        return mMultiTouchZooming;
    }

    public void setMMultiTouchZooming(boolean zooming) {
        mMultiTouchZooming = zooming;
    }

    public int getMLastSelectedContextMenuInfoPosition() {
        return mLastSelectedContextMenuInfoPosition;
    }

    public void setMLastSelectedContextMenuInfoPosition(int position) {
        mLastSelectedContextMenuInfoPosition = position;
    }

    public String getMResponseTextForCurrentLocation() {
        return mResponseTextForCurrentLocation;
    }

    public View.OnClickListener getOnClickProfileNotice() {
        return onClickProfileNotice;
    }

    public View.OnLongClickListener getOnLongClickProfileNotice() {
        return onLongClickProfileNotice;
    }

    public ActivityResultLauncher<Intent> getAboutLauncher() {
        return aboutLauncher;
    }
    // endregion

    // region loading and navigation
    /**
     * Loads the page of the item into the list (the top page through its own refresh); a row's page opens on the
     * detail screen. Nothing is fetched while the first login is pending.
     */
    public void doDownloadByThread(ListItem item) {
        // Each refusal returns without feedback: a null item, a download already running, or a
        // pending first login.
        if (item == null || mNetworking || ViewerUtils.Companion.isInitialLoginPending()) {
            return;
        }
        // A single-entry page opens the detail screen and leaves mHttpRequestData and
        // mCurrentLocation as they were, so the list behind it is unchanged.
        if (item.type == ElementKind.BASIC_ELEMENT) {
            downloadDetailPage(item);
            return;
        }
        // These are recorded before the fetch because onFinishDownload parses into
        // mHttpRequestData and stores it under mCurrentLocation's URL.
        mHttpRequestData = item;
        mCurrentLocation = new MixiUrl(item.url);
        setDefaultTitle(item.title);
        if (item.type == ElementKind.GROUP) {
            // A group's rows are its children in the menus (MenuRegistry.populateChildLists): nothing to fetch.
            reflectToppageDataToListView(item);
            // No download was started, so the progress display is closed here directly.
            ViewerUtils.closeProgressBarAndSwipeRefresh(this, mCurrentLocation);
            return;
        }
        // mNetworking is set before the toolbar is rebound and before the request starts. mFetcher
        // is assigned before the task launches, so doStop can cancel it at any point.
        showProgress();
        mNetworking = true;
        updateToolbarButtons(AppSettings.getIconColor());
        mFetcher = newRequest(item.url, item.linkUrl);
        launch((scope, cont) -> new FetchCompleteTask(this).run(cont));
    }

    /** A GET of the page (a POST of its JSON-RPC body when it has one): the Graph API with the token, the site with the cookies. */
    private BaseRequest newRequest(String url, String rpcBody) {
        ProgressMessageSink progress = new ProgressMessageSink(this, 0);
        AppUtilityHandler auth = new AppUtilityHandler(11);
        // The API host is chosen by a substring of the URL and always uses GET. The site itself
        // uses POST when rpcBody is given and GET otherwise. For example, a list item with a
        // linkUrl is fetched as a POST carrying that text.
        BaseRequest request = url.contains("://api.mixi-platform.com/")
                ? new MixiApiClient(url, HttpMethod.Get, auth, progress)
                : new MixiRequest(url, rpcBody != null ? HttpMethod.Post : HttpMethod.Get, auth, progress);
        // The JSON-RPC body is attached only for a POST. A GET carries no body.
        if (rpcBody != null) {
            request.getRequest().setTextBody(rpcBody, "application/json-rpc; charset=UTF-8");
        }
        return request;
    }

    /** A page the detail screen renders (a diary, a topic, a community): fetched here and handed over in a file, as DetailLoadHandler does. */
    private void downloadDetailPage(ListItem item) {
        // No mNetworking check is made here. onListItemClickLogic calls this method directly,
        // without the guard that doDownloadByThread applies.
        showProgress();
        mNetworking = true;
        // The request is held in a local as well, so the callback below works on this request even
        // if mFetcher is replaced or cleared before the result arrives.
        BaseRequest request = mFetcher = newRequest(item.url, null);
        launch((scope, cont) -> request.deliverResult(result -> {
            // doStop runs first, so the progress display and mNetworking are reset whether the
            // fetch succeeded or not.
            doStop();
            // A failed fetch, or a response that isMixiLoginSucceeded rejects, ends with a
            // network-error toast, and the detail screen is not opened.
            if (result.type != FetchResultType.SUCCESS || !ViewerUtils.isMixiLoginSucceeded(result.responseText, "MainActivityBase")) {
                Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            // The page text is written to a file instead of put in the intent. The
            // RESPONSE_TEXT_VIA_FILE extra signals this to the detail screen.
            IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory(getApplicationContext(), "response_text_for_detail_view_intent.html", result.responseText);
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("LOCATION", item.url);
            intent.putExtra("TITLE", item.title);
            intent.putExtra("RESPONSE_TEXT_VIA_FILE", true);
            // Slot 7 sends the detail screen's result to onResultDetailView's handler.
            launchers[7].launch(intent);
            return Unit.INSTANCE;
        }, cont));
    }

    private void showProgress() {
        setSupportProgressBarVisibility(true);
        SwipeRefreshLayout swipe = findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
    }

    public void doReload() {
        // A reload request made while a download is running is dropped and not queued.
        if (mNetworking) {
            return;
        }
        // The top page is reloaded from mRoot's entry for TOP_PAGE_URL. If that entry is missing,
        // doDownloadByThread receives null and does nothing.
        if (mCurrentLocation.isSameHostAndPath(TOP_PAGE_URL)) {
            doDownloadByThread(mRoot.get(TOP_PAGE_URL));
        } else if (mHttpRequestData != null) {
            doDownloadByThread(mHttpRequestData);
        }
    }

    public void doStop() {
        if (mFetcher != null) {
            // The cancel flag is written while session.lock is held.
            synchronized (mFetcher.session.lock) {
                mFetcher.session.cancelled = Boolean.TRUE;
            }
        }
        // The cleanup steps run even when there is no request, so doStop can be called repeatedly.
        // A second call only refreshes the progress display and the toolbar again.
        mFetcher = null;
        mNetworking = false;
        ViewerUtils.closeProgressBarAndSwipeRefresh(this, mCurrentLocation);
        updateToolbarButtons(AppSettings.getIconColor());
    }

    public void openTopPage() {
        openUrl(new MixiUrl(TOP_PAGE_URL));
    }

    public void shareByBrowser() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCurrentLocation.url)));
    }

    /** Opens a list page in a new main screen, so that back returns here. */
    public void openUrl(MixiUrl url) {
        // getClass starts the same concrete screen type. The new instance reads LOCATION and TITLE
        // in readIntent, and back returns to this one.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("LOCATION", url.url);
        ListItem item = mRoot.get(url.url);
        if (item != null) {
            intent.putExtra("TITLE", item.title);
        }
        startActivity(intent);
    }

    public void openUrlAsCategory(ListItem item, String url) {
        // The item is stored before the new screen starts, so its openLocation finds this root
        // under the URL instead of building a new CATEGORY item.
        mRoot.put(url, item);
        openUrl(new MixiUrl(url));
    }

    public void openDetailView(String url, String title) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("LOCATION", url);
        intent.putExtra("TITLE", title);
        launchers[7].launch(intent);
    }

    public void reloadCachedToppage() {
        launch((scope, cont) -> new LoadToppageListJob(new StartupLoader(this)).run(cont));
    }
    // endregion

    // region list
    /** Shows the children of the root item in the list. */
    public void reflectToppageDataToListView(ListItem root) {
        // A null root leaves the list empty. Otherwise the root's children are copied in, and the
        // root itself is not shown.
        items.clear();
        if (root != null) {
            items.addAll(root.items);
        }
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** A tap on a row: groups and categories open as lists, creation items start a compose screen, the rest the detail screen. */
    public void onListItemClickLogic(View view, ListItem item, int position) {
        app.tracking.MixiUtils.logSelectItemEvent(item.url);
        // A profile photo opens its menu only when a view is given. With a null view, as from
        // _access$mixiContentsSelected, it falls through to the checks below.
        if (item.type == ElementKind.PROFILE_IMAGE && view != null) {
            showProfileImageMenu(view, item);
            return;
        }
        // The order of the checks matters: CREATE items branch on menuId, and the menuId checks
        // for login and design settings run before the general CONFIG type test.
        if (item.type == ElementKind.CREATE) {
            if (item.menuId == tkmv.model.ElementGroup.NewVoice) {
                startWriteVoice(null);
            } else if (item.menuId == tkmv.model.ElementGroup.NewDiary) {
                startWriteDiary(null);
            } else if (item.menuId == tkmv.model.ElementGroup.AddProfileImage) {
                launchers[9].launch(new Intent(this, tkmv.compose.ComposeActivityForProfileImage.class));
            } else if (item.menuId == tkmv.model.ElementGroup.ShowTkmvIntroDialog) {
                new app.detail.AdDialogHelper(this).showDownloadDialog(false);
            } else {
                startAddPhotoSimple();
            }
        } else if (item.menuId == tkmv.model.ElementGroup.LoginConfig) {
            launchers[2].launch(new Intent(this, LoginActivity.class));
        } else if (item.menuId == tkmv.model.ElementGroup.DesignConfig) {
            launchers[14].launch(new Intent(this, tkmv.config.DesignConfig.class));
        } else if (item.menuId == tkmv.model.ElementGroup.IconsetConfig) {
            // Choosing an icon set restarts the activity through the restartActivity reference.
            new AlertDialog.Builder(this).setTitle(item.title).setItems(app.settings.SettingsClickListener.ICON_SET_NAMES, new app.compose.DialogChoiceListener(this::restartActivity, 2)).show();
        } else if (item.type == ElementKind.CONFIG) {
            launchers[13].launch(new Intent(this, ConfigActivity.class));
        } else if (item.menuId == tkmv.model.ElementGroup.Friends
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowMyMixiListAsWebView", false)) {
            // マイミク一覧の「内蔵ブラウザで表示」: the site's own friends page instead of the list
            openDetailView("https://mixi.jp/list_friend.pl", item.title);
        } else if (item.type == ElementKind.GROUP || item.type == ElementKind.CATEGORY) {
            // viewType picks the destination: a new list screen, a page downloaded here and handed
            // to the detail screen, or the detail screen loading the URL itself.
            if (item.viewType == tkmv.model.ViewMode.ViewWithMainView) {
                openUrlAsCategory(item, item.url);
            } else if (item.viewType == tkmv.model.ViewMode.ViewWithDetailViewParsed) {
                downloadDetailPage(item);
            } else {
                openDetailView(item.url, item.title);
            }
        } else if (item.type == ElementKind.BASIC_ELEMENT && item.viewType != tkmv.model.ViewMode.ViewWithDetailViewRaw && item.url.length() > 0) {
            doDownloadByThread(item);
        } else if (item.url != null && item.url.length() > 0) {
            openDetailView(item.url, item.title);
        }
    }

    /** The actions on one profile photo: privacy, primary, delete (PostActionListener 0 to 3). */
    private void showProfileImageMenu(View view, ListItem item) {
        app.actionsheet.ActionSheetHolder sheet = app.tracking.MixiUtils.wrapWithThemedContext(view);
        app.detail.AdDialogHelper helper = new app.detail.AdDialogHelper(this);
        String[] titles = {"友人向けにする", "全体向けにする", "プロフィール画像にする", "一覧から削除"};
        // The loop index is also the PostActionListener mode, so the titles must keep their order.
        // Index 3, the delete entry, gets the trash icon and its own colour.
        for (int mode = 0; mode < titles.length; mode++) {
            app.tracking.MixiUtils.addItemWithIcon(sheet, this, titles[mode], mode == 3 ? icon.IconType.TRASH : icon.IconType.PICTURE,
                    mode == 3 ? -48060 : -15028010, new app.detail.PostActionListener(sheet, helper, item, mode));
        }
        sheet.build();
        sheet.show();
    }

    /** In move mode the first tap picks the menu to move and the second tap its new place. */
    public void moveTopMenu(int position) {
        // The first call only records the source row. For example, moving row 2 to row 5 in eight
        // rows removes index 2, leaving seven, and inserts at min(5, 7) = 5.
        if (mTopMenuMoveFrom < 0) {
            mTopMenuMoveFrom = position;
            return;
        }
        // The row is removed before it is inserted, so position indexes the shortened list.
        // Math.min turns a tap past the end into an append.
        ListItem moved = items.remove(mTopMenuMoveFrom);
        items.add(Math.min(position, items.size()), moved);
        cancelTopMenuMoveMode();
        RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void startTopMenuMoveMode(int position) {
        mTopMenuMoveMode = true;
        // The pressed row becomes the source at once, so the next tap passed to moveTopMenu
        // completes the move.
        mTopMenuMoveFrom = position;
        mySetTitleRaw("移動先を選択してください");
    }

    public void cancelTopMenuMoveMode() {
        mTopMenuMoveMode = false;
        mTopMenuMoveFrom = -1;
        setDefaultTitle(null);
    }

    public void expandTopItems() {
        // The preference is written asynchronously by apply, and then the cached top page is
        // rebuilt.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ExpandTopItems", true).apply();
        reloadCachedToppage();
    }

    public void showMenuHideConfirmDialog() {
        // The item is read before the dialog opens, so OK hides that item even if the list changes
        // while the dialog is shown.
        ListItem menu = items.get(mLastSelectedContextMenuInfoPosition);
        new AlertDialog.Builder(this).setMessage(menu.title + " を非表示にしますか？")
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Hidden menus are recorded by title, so every menu with the same title is
                    // hidden together.
                    ViewerPrefs.valueCache.put(menu.title, true);
                    AppSettings.saveConfig();
                    reloadCachedToppage();
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    public void showCreateShortcutConfirmDialog(ListItem item) {
        new AlertDialog.Builder(this).setMessage(item.title + " のショートカットを作成しますか？")
                .setPositiveButton(R.string.ok, new ShortcutDialogClickListener(this, item, 0))
                .setNegativeButton(R.string.cancel, null).show();
    }

    public void showMultiSelectActivity(ListItem item) {
        MultiSelectActivity.selectedItems.clear();
        // The prefix is the URL up to and including its last slash. For example, a URL ending in
        // "/a/b.pl" gives a prefix ending in "/a/". Every row with that prefix is selected,
        // including the item itself.
        String box = item.url.substring(0, item.url.lastIndexOf('/') + 1);
        for (ListItem row : items) {
            if (row.url != null && row.url.startsWith(box)) {
                MultiSelectActivity.selectedItems.add(row);
            }
        }
        Intent intent = new Intent(this, MultiSelectActivity.class);
        RecyclerView recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // On an empty list the first position is -1, findViewByPosition gives null, and POSITION_Y
        // falls back to 0.
        int first = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(first);
        intent.putExtra("FIRST_VISIBLE_POSITION", first);
        intent.putExtra("POSITION_Y", firstView == null ? 0 : firstView.getTop());
        launchers[5].launch(intent);
    }

    /** Opens the list of a profile notice's action (like, comment or visitor); position is the notice row's. */
    public void runNoticeAction(ListItem action, int position) {
        // the three notices post to one endpoint: each list is kept under its own address
        openUrlAsCategory(action, action.url + "#" + action.menuId);
        // Only the networking flag and the spinner are reset here, not through doStop, so mFetcher
        // and the toolbar are left as they were.
        mNetworking = false;
        SwipeRefreshLayout swipe = findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(false);
    }
    // endregion

    // region posting
    public void startWriteDiary(String body) {
        Intent intent = new Intent(this, ComposeActivityForDiary.class);
        // Diary and voice composing share slot 3, so both report to the same result handler.
        intent.putExtra("BODY", body);
        launchers[3].launch(intent);
    }

    public void startWriteVoice(String body) {
        Intent intent = new Intent(this, ComposeActivityForVoice.class);
        intent.putExtra("BODY", body);
        launchers[3].launch(intent);
    }

    /** かんたん公開: the upload screen for the default album. */
    public void startAddPhotoSimple() {
        // The ServiceLocator result is cast to IntentFactory. "@default" is passed as the album
        // id.
        launchers[9].launch(((provider.IntentFactory) app.di.ServiceLocator.get(this)).createPhotoUploadIntent(this, "@default", "かんたん公開"));
    }

    /** The picker in album-select mode; onResultAlbumSelected opens the upload screen for the album picked. */
    public void startAddPhotoToAlbum$legacy_release() {
        launchers[10].launch(new Intent(this, tkmv.compose.AlbumPhotoPicker.class).setAction("jp.quasatro.android.tkmixiviewer.albumselect"));
    }

    public void startCreateAlbum$legacy_release() {
        launchers[3].launch(new Intent(this, tkmv.compose.ComposeActivityForNewAlbum.class));
    }
    // endregion

    // region ui state
    /** -1 shows the indeterminate bar; 0 to 10000 the progress; anything above hides it. */
    public void mySetProgress(int progress) {
        // For example, -1 shows only the indeterminate indicator, 5000 shows only the progress
        // bar, and 10000 or more hides both.
        setSupportProgressBarIndeterminateVisibility(progress < 0);
        setSupportProgressBarVisibility(progress >= 0 && progress < 10000);
    }

    public void mySetTitleRaw(String title) {
        setTitle(title);
    }

    public void setDefaultTitle(String title) {
        // A null or empty title falls back to the title of mRoot's entry for the current URL, then
        // to the app name.
        if (title != null && title.length() > 0) {
            setTitle(title);
        } else {
            ListItem item = mRoot.get(mCurrentLocation.url);
            setTitle(item != null && item.title != null ? item.title : getString(R.string.app_name));
        }
    }

    public void updateToolbarButtons(int iconColor) {
        new ToolbarButtonBinder(this).bindToolbarButtons(new ActionDispatcher(this, 0));
    }
    // endregion

    // region results and lifecycle
    public void onFinishDownload(FetchResult result) {
        // The retry count is reset on every finished download.
        mRetryCount = 0;
        mResponseTextForCurrentLocation = result.responseText;
        // A top-page response goes to ToppageRefresh. mHttpRequestData and mRoot are not touched
        // on this path.
        if (mCurrentLocation.isSameHostAndPath(TOP_PAGE_URL)) {
            launch((scope, cont) -> new ToppageRefresh(new ToppageFetcher(this, result.responseText)).run(cont));
            return;
        }
        ListItem root = mHttpRequestData;
        // putIfAbsent keeps whatever root was stored first for this URL. The parse below fills
        // mHttpRequestData in either case.
        mRoot.putIfAbsent(mCurrentLocation.url, root);
        new tkmv.parser.MZ3ListParser(this).parseCategoryListHtml(mCurrentLocation, result.responseText, root, "", AppSettings.showToolbar);
        reflectToppageDataToListView(root);
        if (!mDisableDownloadToast) {
            Toast.makeText(this, "ロードしました", Toast.LENGTH_SHORT).show();
        }
        mDisableDownloadToast = false;
    }

    /** The page answered as to a logged-out visitor: offer the login again, or drop the saved cookies. */
    public void showLoginFailedDialog(FetchResult result) {
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_alert).setTitle("mixiログインエラー")
                .setMessage("mixiにログインできませんでした。ログインし直しますか？")
                .setPositiveButton("ログイン", (dialog, which) -> new MixiAuthHelper(this, true).showAuthDialog(new ActionCallback(this, 3, result)))
                .setNegativeButton(R.string.cancel, (dialog, which) -> doStop()).setOnCancelListener(dialog -> doStop()).show();
    }

    /** 101 asks every screen on the way back to close. */
    public void handleResultCode(int resultCode) {
        // A screen that finishes with 101 closes this one too, which then passes 101 on to the
        // screen below it.
        if (resultCode == 101) {
            killActivity();
        }
    }

    public void restartActivity() {
        // The restart reuses the current intent, which onNewIntent keeps up to date.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    public void killActivity() {
        // The timestamp is stored before finishing, alongside the 101 result that closes the
        // screens below.
        AppSettings.setKillActivityId(System.currentTimeMillis());
        setResult(101);
        finish();
    }

    public void showDesignSelectDialog() {
        new AlertDialog.Builder(this).setTitle("デザイン").setItems(new String[]{"ライト", "ダーク"}, (dialog, which) -> {
            // Choice 1 selects the dark theme and any other choice the light one. The theme is
            // saved before the restart prompt is shown.
            AppSettings.themeConfig.setValue(which == 1 ? android.R.style.Theme_Black : android.R.style.Theme_Light);
            AppSettings.saveConfig();
            new AlertDialog.Builder(this).setMessage("デザインを反映するため再起動しますか？")
                    .setPositiveButton(R.string.ok, new ConfirmDialogClickListener(this, 2))
                    .setNegativeButton(R.string.cancel, null).show();
        }).show();
    }

    public void openOfficialCommunity() {
        // As a BASIC_ELEMENT, this item goes through doDownloadByThread to downloadDetailPage.
        doDownloadByThread(new ListItem(ElementKind.BASIC_ELEMENT, tkmv.model.ElementGroup.Other, "公式コミュニティ", "https://mixi.jp/view_community.pl?id=5003071", "", ""));
    }
    // endregion

    // region menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids 1 to 8 must match the cases in onOptionsItemSelected.
        menu.add(0, 1, 0, "再読み込み");
        menu.add(0, 2, 0, "投稿");
        menu.add(0, 3, 0, "ブラウザで開く");
        menu.add(0, 4, 0, "設定");
        menu.add(0, 5, 0, "デザイン");
        menu.add(0, 6, 0, "すべて既読にする");
        menu.add(0, 7, 0, "終了");
        menu.add(0, 8, 0, "ヘルプ");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                doReload();
                return true;
            case 2:
                new ActionDispatcher(this, 0).onToolbarButtonClick(app.activity.ToolbarAction.CREATE_CONTENT);
                return true;
            case 3:
                shareByBrowser();
                return true;
            case 4:
                launchers[13].launch(new Intent(this, ConfigActivity.class));
                return true;
            case 5:
                showDesignSelectDialog();
                return true;
            case 6:
                new AlertDialog.Builder(this).setMessage("すべて既読にしますか？")
                        .setPositiveButton(R.string.ok, new ConfirmDialogClickListener(this, 1))
                        .setNegativeButton(R.string.cancel, null).show();
                return true;
            case 7:
                _access$doExit(this);
                return true;
            case 8:
                new app.detail.AdDialogHelper(this).showDownloadDialog(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the system default never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedAction(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    // endregion

    // region gestures
    @Override
    public void doGesture(String gestureName) {
        if (gestureName == null) {
            return;
        }
        switch (gestureName) {
            case "back":
                onBackPressedAction(this);
                break;
            case "reload":
                doReload();
                break;
            case "scroll_to_top":
                new ActionDispatcher(this, 0).onToolbarButtonClick(app.activity.ToolbarAction.SCROLL_TO_TOP);
                break;
            case "scroll_to_bottom":
                new ActionDispatcher(this, 0).onToolbarButtonClick(app.activity.ToolbarAction.SCROLL_TO_BOTTOM);
                break;
            case "create_content":
                new ActionDispatcher(this, 0).onToolbarButtonClick(app.activity.ToolbarAction.CREATE_CONTENT);
                break;
            case "expand_top_items":
                expandTopItems();
                break;
            case "back_to_toppage":
                openTopPage();
                break;
            case "exit":
                _access$doExit(this);
                break;
            default:
                // An unknown gesture name is logged and ignored.
                MyLog.ww("doGesture: unknown gesture[" + gestureName + "]");
                break;
        }
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }
    // endregion

    // region static entry points of the result handlers, dialogs and listeners
    public static void onLoginResult(MainActivityBase activity, ActivityResult result) {
        // A cancelled or failed first login finishes this screen. Success resets the retry count
        // and reloads.
        if (result.getResultCode() == RESULT_OK) {
            activity.mRetryCount = 0;
            activity.doReload();
        } else {
            activity.finish();
        }
    }

    public static void onResultReloadIfLoggedIn(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        // No reload happens while the first login is still pending, because doDownloadByThread
        // would refuse it anyway.
        if (result.getResultCode() == RESULT_OK && !ViewerUtils.Companion.isInitialLoginPending()) {
            activity.doReload();
        }
    }

    public static void onResultRefresh(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        if (result.getResultCode() == RESULT_OK) {
            // The toast flag is set before the reload, so the reload finishes without the "loaded"
            // toast.
            activity.setMDisableDownloadToast(true);
            activity.doReload();
        }
    }

    public static void onResultDownloadDone(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        RecyclerView recyclerView = activity.findViewById(R.id.list);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /** MultiSelectActivity answers with the chosen URLs; ACTION 1 deletes them. */
    public static void onResultSelectUrls(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        Intent data = result.getData();
        // The method returns unless the result is OK, carries data and asks for ACTION 1. A null
        // or empty URL array also does nothing.
        if (result.getResultCode() != RESULT_OK || data == null || data.getIntExtra("ACTION", 0) != 1) {
            return;
        }
        String[] urls = data.getStringArrayExtra("SELECTED_URL_LIST");
        if (urls != null && urls.length > 0) {
            // The reload is passed as a method reference and runs after the selected URLs have
            // been processed.
            new MessageRepository(activity, 21).processSelectedUrls(urls, activity::doReload);
        }
    }

    public static void onResultDetailView(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        RecyclerView recyclerView = activity.findViewById(R.id.list);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public static void onResultProfileAlbumSelected(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        if (result.getResultCode() == RESULT_OK) {
            activity.doReload();
        }
    }

    public static void onResultAlbumSelected(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        Intent data = result.getData();
        if (result.getResultCode() == RESULT_OK && data != null) {
            // The album id and name returned by the picker go into the upload intent, and its
            // result comes back through slot 9.
            activity.launchers[9].launch(((provider.IntentFactory) app.di.ServiceLocator.get(activity))
                    .createPhotoUploadIntent(activity, data.getStringExtra("ALBUM_ID"), data.getStringExtra("ALBUM_NAME")));
        }
    }

    public static void onResultRefreshList(MainActivityBase activity, ActivityResult result) {
        activity.handleResultCode(result.getResultCode());
        // The list is rebuilt from the cache whatever the result code.
        activity.reloadCachedToppage();
    }

    /** Pull to refresh: reloads, unless a download is running already. */
    public static void stopRefreshIfIdle(MainActivityBase activity) {
        // While a download is running, pulling only hides the spinner, and the running download is
        // left as it is.
        if (activity.mNetworking) {
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
            swipe.setRefreshing(false);
        } else {
            activity.doReload();
        }
    }

    /** Back: out of move mode, else to the previous screen, else exit from the top page. */
    public static void onBackPressedAction(MainActivityBase activity) {
        // Move mode is cancelled first. Outside it, a list below the top page closes, and only the
        // top page offers to exit.
        if (activity.mTopMenuMoveMode) {
            activity.cancelTopMenuMoveMode();
        } else if (!activity.mCurrentLocation.isSameHostAndPath(TOP_PAGE_URL)) {
            activity.finish();
        } else {
            _access$doExit(activity);
        }
    }

    /** Everything shown so far counts as seen: the notice marks go by the "viewedTimestamp" preference. */
    public static void markCategoryAsViewed(MainActivityBase activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The current time is stored, and the rows are redrawn so that they are compared against
        // it.
        prefs.edit().putLong("viewedTimestamp", System.currentTimeMillis()).apply();
        RecyclerView recyclerView = activity.findViewById(R.id.list);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public static void applyThemeChange(MainActivityBase activity, int which) {
        // Only the positive button restarts the activity, so cancelling the dialog keeps it
        // running.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.restartActivity();
        }
    }

    public static void _access$mixiContentsSelected(MainActivityBase activity, ListItem item) {
        // A null view and position -1 mean profile photos do not open their menu from this path.
        activity.onListItemClickLogic(null, item, -1);
    }

    public static ListScroller _access$getMRecyclerViewPresenter(MainActivityBase activity) {
        return (ListScroller) activity.mRecyclerViewPresenter.getValue();
    }

    public static void _access$doExit(MainActivityBase activity) {
        // The confirmation is shown unless the preference has been turned off. It defaults to on.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ShowExitConfimDialog", true)) {
            new AlertDialog.Builder(activity).setMessage("終了しますか？")
                    .setPositiveButton(R.string.ok, new ConfirmDialogClickListener(activity, 3))
                    .setNegativeButton(R.string.cancel, null).show();
        } else {
            activity.killActivity();
        }
    }
    // endregion
}
