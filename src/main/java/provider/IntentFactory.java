package provider;

import android.content.Context;
import android.content.Intent;

import contract.LazyHolder;

/**
 * The application's intent factory, registered in Koin as LazyHolder. The screens are named by
 * class name, so this class does not depend on them.
 */
public final class IntentFactory implements LazyHolder {

    /** A detail screen; the caller adds LOCATION or data. */
    public Intent createDetailIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.ui.DetailActivity");
    }

    /** A detail screen for a page already fetched (RESPONSE_TEXT_VIA_FILE). */
    public Intent createIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.ui.DetailActivity");
    }

    /** A detail screen that shows the page as the site renders it (no response text). */
    public Intent createInDetailIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.ui.DetailActivity");
    }

    public Intent createVoiceComposeIntent(Context context, String body) {
        Intent intent = new Intent().setClassName(context, "tkmv.compose.ComposeActivityForVoice");
        intent.putExtra("BODY", body);
        return intent;
    }

    public Intent createSimplePhotoIntent(Context context, String albumId, String albumName) {
        return createAddPhotoIntent(context, albumId, albumName);
    }

    public Intent createAddPhotoIntent(Context context, String albumId, String albumName) {
        Intent intent = new Intent().setClassName(context, "tkmv.compose.PhotoUploadActivity");
        intent.putExtra("ALBUM_ID", albumId);
        intent.putExtra("ALBUM_NAME", albumName);
        return intent;
    }

    /** mixi://photo-post/&lt;id&gt; from a page: photos for that target, named after the page. */
    public Intent createPhotoPostIntent(Context context, String id, String appName) {
        return createAddPhotoIntent(context, id, appName);
    }

    public Intent createAlbumIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.compose.ComposeActivityForNewAlbum");
    }
}
