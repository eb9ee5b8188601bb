/*
 * Routes toolbar button presses to one of two activity types, choosing the branch by the kind
 * fixed at construction and the action by its enum ordinal. Kind 0 drives the main activity:
 * scrolling, post menu, stop or reload, share, exit and the top page. Any other kind drives the
 * topic viewer, where only scrolling, reload or cancel, and the return to the top page do
 * anything. The target is cast to the type its branch needs, so the kind and the activity passed
 * in must match.
 */
package app.viewer;

import tkmv.R;

import app.activity.MixiUrl;
import app.activity.ToolbarAction;
import app.detail.ListScroller;
import app.detail.PostMenu;
import app.fetch.BaseRequest;
import app.fetch.FetchSession;
import app.toppage.ToolbarActionHandler;
import app.tracking.MixiUtils;

import android.content.Intent;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.quasatro.util.MyLog;

import tkmv.ui.GestureActivity;
import tkmv.ui.TopicViewerBaseActivity;

public final class ActionDispatcher implements ToolbarActionHandler {
   /**
    * Fixed at construction; 0 picks the main-activity branch and every other value the
    * topic-viewer branch.
    */
   public final int kind;
   public final GestureActivity target;

   public ActionDispatcher(GestureActivity target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   // Kind 0 serves the main activity, any other kind the topic viewer
   public void onToolbarButtonClick(ToolbarAction action) {
      int kind = this.kind;
      GestureActivity target = this.target;
      switch(kind) {
      case 0:
         // Ordinals 0 to 6 each map to one action below; any higher ordinal does nothing.
         switch(action.ordinal()) {
         case 0:
            MainActivityBase._access$getMRecyclerViewPresenter((MainActivityBase)target).scrollToTop();
            break;
         case 1:
            MainActivityBase._access$getMRecyclerViewPresenter((MainActivityBase)target).scrollToBottom();
            break;
         case 2:
            (new PostMenu((MainActivityBase)target)).showPostMenu();
            break;
         // One button toggles: while the activity reports networking it stops, otherwise it
         // reloads.
         case 3: {
            MainActivityBase mainActivity = (MainActivityBase)target;
            if (mainActivity.getMNetworking()) {
               mainActivity.doStop();
            } else {
               mainActivity.doReload();
            }
            break;
         }
         case 4:
            ((MainActivityBase)target).shareByBrowser();
            break;
         case 5:
            MainActivityBase._access$doExit((MainActivityBase)target);
            break;
         case 6: {
            MainActivityBase mainActivity = (MainActivityBase)target;
            // On the top page this opens the profile menu and hands it a fresh dispatcher of kind
            // 1, so its actions take the non-zero branch below; on any other page it navigates to
            // the top page.
            if (mainActivity.getMCurrentLocation().isSameHostAndPath("https://mixi.jp/")) {
               MixiUtils.showProfileMenuDialog(mainActivity, true, new ActionDispatcher(mainActivity, 1));
            } else {
               mainActivity.openTopPage();
            }
            break;
         }
         default:
         }
         return;
      default:
         switch(action.ordinal()) {
         case 0: {
            TopicViewerBaseActivity topicActivity = (TopicViewerBaseActivity)target;
            ((ListScroller)topicActivity.getViewModel().getValue()).scrollToTop();
            break;
         }
         case 1: {
            TopicViewerBaseActivity topicActivity = (TopicViewerBaseActivity)target;
            ((ListScroller)topicActivity.getViewModel().getValue()).scrollToBottom();
            break;
         }
         // Ordinals 2, 4, 5 and any unknown ordinal are ignored in the topic viewer.
         case 2:
         case 4:
         case 5:
         default:
            break;
         // Toggles like the main branch. While loading with a live request, it cancels that
         // request and tears down the progress UI. While loading with no request object, nothing
         // happens. When idle, it downloads the topic again, but only if a location is set.
         case 3: {
            TopicViewerBaseActivity topicActivity = (TopicViewerBaseActivity)target;
            if (topicActivity.getLoading()) {
               BaseRequest httpTask = topicActivity.getDownloadThread();
               if (httpTask != null) {
                  FetchSession session = httpTask.session;
                  // The cancelled flag is written while holding the session's lock object.
                  synchronized(session.lock) {
                     session.cancelled = Boolean.TRUE;
                  }

                  // Loading state and the request reference are cleared together so the next press
                  // takes the reload path.
                  topicActivity.setLoading(false);
                  topicActivity.setDownloadThread(null);
                  MixiUrl topicLocation = topicActivity.getTopicLocation();
                  // A null topic location throws here, after the request is already marked
                  // cancelled.
                  java.util.Objects.requireNonNull(topicLocation);
                  MyLog.dd("closeProgressBarAndSwipeRefresh[" + topicLocation + "]");
                  topicActivity.setSupportProgressBarVisibility(false);
                  SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)topicActivity.findViewById(R.id.swipe_refresh_layout);
                  // The swipe layout may be absent from this activity's views, so its refreshing
                  // state is only reset when found.
                  if (swipeLayout != null) {
                     swipeLayout.setRefreshing(false);
                  }

                  Toast.makeText(topicActivity.getApplicationContext(), "キャンセルしました", 0).show();
               }
            } else {
               MixiUrl topicLocation = topicActivity.getTopicLocation();
               if (topicLocation != null) {
                  topicActivity.downloadTopic(topicLocation);
               }
            }
            break;
         }
         case 6: {
            TopicViewerBaseActivity topicActivity = (TopicViewerBaseActivity)target;
            MixiUtils.logSelectItemEvent("/toppage");
            Intent intent = new Intent("android.intent.action.MAIN");
            String packageName = topicActivity.getPackageName();
            String basePackageName = topicActivity.getPackageName();
            java.util.Objects.requireNonNull(basePackageName);
            // Drop the debug suffix and pick the launcher activity of the installed edition
            String releasePackageName = basePackageName.replace(".debug", "");
            // The intent's package stays the raw package name, while the class name comes from the
            // name without the debug part. Note that replace drops every occurrence of the debug
            // text, not only a trailing one. A package starting with neither edition prefix falls
            // back to the plain viewer class.
            intent.setClassName(packageName,
                  releasePackageName.startsWith("com.example.android.tkmixiviewerplus")
                  ? releasePackageName.concat(".TkMixiViewerPlus")
                  : releasePackageName.startsWith("com.example.android.tkmixiviewerclassic")
                  ? releasePackageName.concat(".TkMixiViewerClassic") : releasePackageName.concat(".TkMixiViewer"));
            // setFlags replaces any flags already on the intent with this single value.
            intent.setFlags(67108864);
            intent.putExtra("LOCATION", "https://mixi.jp/");
            // The launcher carries no options; the progress bar and swipe indicator are then reset
            // just as on cancel, and a null topic location throws here too.
            topicActivity.getResultLauncher().launch(intent, null);
            MixiUrl topicLocation = topicActivity.getTopicLocation();
            java.util.Objects.requireNonNull(topicLocation);
            MyLog.dd("closeProgressBarAndSwipeRefresh[" + topicLocation + "]");
            topicActivity.setSupportProgressBarVisibility(false);
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)topicActivity.findViewById(R.id.swipe_refresh_layout);
            if (swipeLayout != null) {
               swipeLayout.setRefreshing(false);
            }
            break;
         }
         }
         return;
      }
   }
}
