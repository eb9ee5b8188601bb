/*
 * Sends progress updates from a request to whichever activity made it, with the kind fixed at
 * construction choosing the cast and the target. The main activity gets only the numeric progress.
 * The photo picker, post, upload and detail screens get only the message text, set on their
 * progress dialogs.
 */
package app.viewer;

import androidx.appcompat.app.AppCompatActivity;

import app.compose.BasePostActivity;
import app.fetch.RequestClient;

import tkmv.compose.AlbumPhotoPicker;
import tkmv.compose.PhotoUploadActivity;
import tkmv.ui.DetailActivity;

public final class ProgressMessageSink implements RequestClient {
   public final int kind;
   public final AppCompatActivity target;

   public ProgressMessageSink(AppCompatActivity target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   // The kind selects which activity shows the progress
   @Override
   public final void setProgressMessage(int progress, String messageText) {
      int kind = this.kind;
      AppCompatActivity target = this.target;
      switch(kind) {
      case 0:
         ((MainActivityBase)target).mySetProgress(progress);
         return;
      case 1: {
         AlbumPhotoPicker picker = (AlbumPhotoPicker)target;
         // The picker and upload screens hold their dialog behind a lazy value, the post screen
         // behind a getter, and the detail screen in a plain field.
         picker.progressDialog.getValue().setMessage(messageText);
         return;
      }
      case 2:
         ((BasePostActivity)target).getProgressDialog().setMessage(messageText);
         return;
      case 3: {
         PhotoUploadActivity uploadActivity = (PhotoUploadActivity)target;
         uploadActivity.progressDialog.getValue().setMessage(messageText);
         return;
      }
      // Any kind outside 0 to 3 is treated as the detail screen, so a mismatched target fails the
      // cast.
      default:
         ((DetailActivity)target).progressDialog.setMessage(messageText);
      }
   }
}
