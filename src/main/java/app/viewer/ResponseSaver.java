/*
 * Coroutine body that writes the main activity's response text for the current location to a file
 * in the app's internal files directory, then logs that it was saved for rotation. create makes a
 * fresh copy bound to a new continuation, invoke runs that copy, and invokeSuspend does the work
 * in one step with no suspension point.
 */
package app.viewer;

import kotlin.ResultKt;

import jp.quasatro.util.IOUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ResponseSaver extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
   public final MainActivityBase activity;
   public final String fileName;

   public ResponseSaver(MainActivityBase activity, String fileName, Continuation continuation) {
      super(2, continuation);
      this.activity = activity;
      this.fileName = fileName;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The value argument is ignored; only the captured activity and file name carry over.
      return new ResponseSaver(this.activity, this.fileName, continuation);
   }

   @Override
   public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
      // A new instance is created on every invoke, so this object's own state is never reused.
      return ((ResponseSaver)this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // If resumed with a failure, this rethrows it before anything is written.
      ResultKt.throwOnFailure(result);
      IOUtil ioUtil = IOUtil.INSTANCE;
      // The text is read from the activity at the moment this runs, not when the saver was
      // created.
      ioUtil.dumpFileToInternalStorageAppFilesDirectory(this.activity, this.fileName, this.activity.getMResponseTextForCurrentLocation());
      this.activity.getLogger().dd("response file saved for rotation");
      return kotlin.Unit.INSTANCE;
   }
}
