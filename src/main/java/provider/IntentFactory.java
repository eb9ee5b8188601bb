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

    /** The detail (page viewer) screen; the caller adds LOCATION. */
    public Intent createDetailIntent(Context context) {
        return new Intent().setClassName(context, "tkmv.ui.DetailActivity");
    }

    /** The photo upload screen
 for the album albumId (ALBUM_ID and ALBUM_NAME are required there). */
    public Intent createPhotoUploadIntent(Context context, String albumId, String albumName) {
        Intent intent = new Intent().setClassName(context, "tkmv.compose.PhotoUploadActivity");

        intent.putExtra("ALBUM_ID", albumId);
        intent.putExtra("ALBUM_NAME", albumName);
        return intent;
    }
}
