package app.keymap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * OK button of the "storage permission denied, never ask again" dialogs: opens this app's system
 * settings page, where the permission can be granted; kind is the request code it is started with.
 */
public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int kind;

    public DialogClickListener2(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, kind);
    }
}
