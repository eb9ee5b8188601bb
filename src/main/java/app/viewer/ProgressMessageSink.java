package app.viewer;

import app.compose.BasePostActivity;
import app.fetch.RequestClient;
import app.handlers.ComponentActivityBase;

import jp.quasatro.util.ProgressDialogSupport;

import tkmv.compose.AlbumPhotoPicker;
import tkmv.compose.PhotoUploadActivity;
import tkmv.ui.DetailActivity;

/**
 * Sends progress to one of five activity types chosen by kind. The target must be that class, or
 * the cast throws ClassCastException.
 */
public final class ProgressMessageSink implements RequestClient {
   public final int kind;
   public final ComponentActivityBase target;

   public ProgressMessageSink(ComponentActivityBase target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   // The kind selects which activity shows the progress
   public final void setProgressMessage(int progress, String messageText) {
      int kind = this.kind;
      ComponentActivityBase target = this.target;
      switch(kind) {
      // Kind 0 shows only the numeric progress and ignores the text. Every other kind shows only
      // the text.
      case 0:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageText, "messageText");
         ((MainActivityBase)target).mySetProgress(progress);
         return;
      case 1: {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageText, "messageText");
         AlbumPhotoPicker picker = (AlbumPhotoPicker)target;
         ((ProgressDialogSupport)picker.progressDialog.getValue()).setMessage(messageText);
         return;
      }
      case 2:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageText, "messageText");
         ((BasePostActivity)target).getProgressDialog().setMessage(messageText);
         return;
      case 3: {
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageText, "messageText");
         PhotoUploadActivity uploadActivity = (PhotoUploadActivity)target;
         ((ProgressDialogSupport)uploadActivity.progressDialog.getValue()).setMessage(messageText);
         return;
      }
      // Any kind above 3 treats the target as a DetailActivity.
      default:
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(messageText, "messageText");
         ((DetailActivity)target).progressDialog.setMessage(messageText);
      }
   }
}
