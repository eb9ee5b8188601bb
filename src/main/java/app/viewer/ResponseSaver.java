package app.viewer;

import app.tracking.MixiUtils;

import jp.quasatro.util.IOUtil;

/**
 * Coroutine step that writes the current location's response text to the given file in the app's
 * internal files directory.
 */
public final class ResponseSaver extends j3.i_2 implements q3.p_2 {
   public final MainActivityBase activity;
   public final String fileName;

   public ResponseSaver(MainActivityBase activity, String fileName, h3.e_2 continuation) {
      super(2, continuation);
      this.activity = activity;
      this.fileName = fileName;
   }

   /**
    * Each call builds a new instance with the same activity and file name.
    */
   @Override
   public final h3.e_2 create(Object value, h3.e_2 continuation) {
      return new ResponseSaver(this.activity, this.fileName, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((ResponseSaver)this.create((A3.y_2)scope, (h3.e_2)continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // A failed result is rethrown before anything is written.
      MixiUtils.throwIfFailure(result);
      IOUtil ioUtil = IOUtil.INSTANCE;
      ioUtil.dumpFileToInternalStorageAppFilesDirectory(this.activity, this.fileName, this.activity.getMResponseTextForCurrentLocation());
      this.activity.getLogger().dd("response file saved for rotation");
      return kotlin.Unit.INSTANCE;
   }
}
