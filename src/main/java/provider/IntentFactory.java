package provider;

import android.content.Context;
import android.content.Intent;

import contract.LazyHolder;

/**
 * The application's intent factory, registered in Koin as LazyHolder.
 */
public final class IntentFactory implements LazyHolder {

    /** The diary compose screen; the caller adds BODY / URI / URI_LIST as it has them. */
    public Intent createDiaryIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.compose.ComposeActivityForDiary");
    }

    /** The voice compose screen. BODY is always set (the screen reads its extras unconditionally). */
    public Intent createVoiceIntent(Context context, String text) {
        Intent intent = new Intent().setClassName(context, "tkmv.compose.ComposeActivityForVoice");
        intent.putExtra("BODY", text != null ? text : "");
        return intent;
    }

    /** The photo upload screen for the album albumId (ALBUM_ID and ALBUM_NAME are required there). */
    public Intent createPhotoUploadIntent(Context context, String albumId, String albumName) {
        Intent intent = new Intent().setClassName(context, "tkmv.compose.PhotoUploadActivity");

        intent.putExtra("ALBUM_ID", albumId);
        intent.putExtra("ALBUM_NAME", albumName);
        return intent;
    }

    /** A detail screen; the caller adds LOCATION or data. */
    public Intent createDetailIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.ui.DetailActivity");
    }

    /** A detail screen for a page already fetched (RESPONSE_TEXT_VIA_FILE). */
    public Intent createIntent(Context context) {
        return createDetailIntent(context);
    }

    /** A detail screen that shows the page as the site renders it (no response text). */
    public Intent createInDetailIntent(Context context) {
        return createDetailIntent(context);
    }

    public Intent createVoiceComposeIntent(Context context, String body) {
        return createVoiceIntent(context, body);
    }

    public Intent createSimplePhotoIntent(Context context, String albumId, String albumName) {
        return createPhotoUploadIntent(context, albumId, albumName);
    }

    public Intent createAddPhotoIntent(Context context, String albumId, String albumName) {
        return createPhotoUploadIntent(context, albumId, albumName);
    }

    /** mixi://photo-post/&lt;id&gt; from a page: photos for that target, named after the page. */
    public Intent createPhotoPostIntent(Context context, String id, String appName) {
        return createPhotoUploadIntent(context, id, appName);
    }

    public Intent createAlbumIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.compose.ComposeActivityForNewAlbum");
    }
}
