package app.viewer;

import app.compose.PostActivity;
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
         ((MainActivityBase)target).mySetProgress(progress);
         return;
      case 1: {
         AlbumPhotoPicker picker = (AlbumPhotoPicker)target;
         ((ProgressDialogSupport)picker.progressDialog$delegate.getValue()).setMessage(messageText);
         return;
      }
      case 2:
         ((PostActivity)target).getProgressDialog().setMessage(messageText);
         return;
      case 3: {
         PhotoUploadActivity uploadActivity = (PhotoUploadActivity)target;
         ((ProgressDialogSupport)uploadActivity.progressDialog$delegate.getValue()).setMessage(messageText);
         return;
      }
      // Any kind above 3 treats the target as a DetailActivity.
      default:
         ((DetailActivity)target).progressDialog.setMessage(messageText);
      }
   }
}
