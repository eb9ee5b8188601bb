/*
 * Coroutine body that lists device images from MediaStore, most recently modified first, and
 * returns their content URIs. create copies the repository into a fresh instance, and invoke
 * starts that instance with Unit. invokeSuspend never suspends. It queries through the
 * BaseActivity held in repository.primary and logs the image count with the elapsed time. It
 * returns null when the query gives no cursor, and otherwise an ArrayList of at most 1000 Uri
 * values.
 */
package app.compose;

import app.base.BaseActivity;
import app.io.MessageRepository;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class ImageListLoader extends SuspendLambda implements Function2<Object, Object, Object> {

	public ImageListLoader(MessageRepository repository, Continuation con) {
		super(2, con);
		this.query = repository;
	}

	@Override
	public final Continuation create(Object obj, Continuation con) {
		// Each coroutine start gets its own instance that shares only the repository.
		return new ImageListLoader(this.query, con);
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		return ((ImageListLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		// Rethrows if the coroutine was resumed with a failure result.
		ResultKt.throwOnFailure(obj);
		MessageRepository repository = this.query;
		repository.getClass();
		// Start time in milliseconds; the log call below uses it to compute the elapsed time.
		long uriList = System.currentTimeMillis();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// primary must be a BaseActivity, or this cast throws ClassCastException.
		BaseActivity baseActivity = (BaseActivity) repository.primary;
		// managedQuery leaves the cursor to the activity, so it is not closed here.
		Cursor managedQuery = baseActivity.managedQuery(uri, null, null, null, "date_modified desc");
		if (managedQuery == null) {
			return null;
		}
		// Initial capacity equals the 1000-item cap, so the list does not need to grow while
		// filling.
		ArrayList arrayList = new ArrayList(1000);
		int i = 0;
		// at most 1000 images, newest first
		if (managedQuery.moveToFirst()) {
			// i is incremented before moveToNext. With 3 rows, i ends at 3 when moveToNext fails.
			// With 5000 rows, the loop stops once i reaches 1000. An empty cursor skips the loop
			// and returns an empty list.
			do {
				long j = managedQuery.getLong(managedQuery.getColumnIndex("_id"));
				Uri uri2 = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, j);
				Intrinsics.checkNotNullExpressionValue(uri2, "withAppendedId(...)");
				arrayList.add(uri2);
			} while (++i < 1000 && managedQuery.moveToNext());
		}
		// i equals the number of URIs added.
		MyLog.iiWithElapsedTime("found " + i + " images in {elapsed}ms", uriList);
		return arrayList;
	}

	public final MessageRepository query;
}
