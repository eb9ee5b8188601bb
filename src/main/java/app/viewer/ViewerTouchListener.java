/*
 * Pinch-zoom handler for the main list that turns gestures into font-size changes. Sizes snap to a
 * fixed table, are stored in the global app settings and applied together with the webview size,
 * and then the list redraws and the title shows the new percentage. A multi-touch start sets the
 * activity's zooming flag, and the finish runs a ZoomResetTask in a coroutine tied to the
 * activity's lifecycle.
 */
package app.viewer;

import tkmv.R;

import app.activity.AppSettings;
import app.activity.TextZoomSettings;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import jp.quasatro.ui.MyResizableTouchListener;

public final class ViewerTouchListener extends MyResizableTouchListener {
   public final MainActivityBase activity;

   public ViewerTouchListener(MainActivityBase activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final int getCurrentFontSize() {
      // The size is read from the shared settings, not from this listener.
      return AppSettings.fontSize;
   }

   @Override
   public final void onFontSizeUpdated(int fontSize) {
      // The new size is stored globally before being applied, so other readers see it at once.
      AppSettings.fontSize = fontSize;
      TextZoomSettings.applyTextSettings(AppSettings.fontSize, AppSettings.fontSizeWebview);
      MainActivityBase activity = this.activity;
      RecyclerView recyclerView = (RecyclerView)activity.findViewById(R.id.list);
      if (recyclerView != null) {
         RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
         if (adapter != null) {
            // Notifying the whole adapter makes every row rebind with the new text size.
            adapter.notifyDataSetChanged();
         }
      }

      // Example: a size of 85 gives a title ending in "85%".
      String title = "TkMixiViewer: " + fontSize + '%';
      activity.mySetTitleRaw(title);
   }

   @Override
   public final int calcFontSize(int fontSize, int delta) {
      // A zero delta returns the size unchanged, even one that is not in the table.
      if (delta == 0) {
         return fontSize;
      } else {
         // Font sizes run from 40% to 200% in steps of 5; an unknown size starts from index 4
         int[] sizes = new int[33];

         for(int i = 0; i < 33; ++i) {
            sizes[i] = i * 5 + 40;
         }

         int index = 0;

         while(true) {
            if (index >= 33) {
               index = 4;
               break;
            }

            // Example: 100 sits at index 12, since 12 × 5 + 40 is 100; a delta of +1 moves to
            // index 13 and returns 105. A size of 97 is not found, so it starts from index 4, size
            // 60, and a delta of −1 gives 55.
            if (fontSize == sizes[index]) {
               break;
            }

            ++index;
         }

         // Clamping keeps the index in range: 195 at index 31 with a delta of +3 gives 34, which
         // is clamped to 32 and returns 200.
         delta = index + delta;
         if (delta < 0) {
            delta = 0;
         } else if (delta >= 33) {
            delta = 32;
         }

         return sizes[delta];
      }
   }

   @Override
   public final void onStartMultiTouch() {
      // The flag is only set here; the finish handler does not clear it directly.
      this.activity.setMMultiTouchZooming(true);
   }

   @Override
   public final void onFinishMultiTouch() {
      MainActivityBase activity = this.activity;
      // The task runs in the activity's lifecycle scope, so it is cancelled if that scope ends
      // first.
      BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (scope, continuation) -> new ZoomResetTask(this, activity).run(continuation));
   }
}
