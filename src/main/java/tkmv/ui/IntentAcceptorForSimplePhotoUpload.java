/*
 * Forwards images shared from another app to the photo upload screen, which IntentFactory creates
 * with the literal album arguments "@default" and a fixed label. A SEND stream travels as "URI"
 * and a SEND_MULTIPLE list as "URI_LIST". Other actions start the upload screen without images,
 * and this screen finishes right after starting the next one.
 */
package tkmv.ui;

import app.di.ServiceLocator;
import provider.IntentFactory;
import app.ui.handlers.BaseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 他アプリからの画像アップロード用のIntentをうけるためのクラス。
 *
 * デフォルトのアルバム名で画像アップ
 *
 */
public final class IntentAcceptorForSimplePhotoUpload extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFactory intentFactory = (IntentFactory) ServiceLocator.get(this);
        // The same two arguments are used for every share, whatever app the images came from.
        Intent intent = intentFactory.createPhotoUploadIntent(this, "@default", "かんたん公開");

        Intent toAppIntent = getIntent();
        String action = toAppIntent.getAction();
        if ("android.intent.action.SEND".equals(action) && toAppIntent.hasExtra("android.intent.extra.STREAM")) {
            Parcelable uri = toAppIntent.getParcelableExtra("android.intent.extra.STREAM");

            intent.putExtra("URI", uri);
        }

        if ("android.intent.action.SEND_MULTIPLE".equals(action) && toAppIntent.hasExtra("android.intent.extra.STREAM")) {
            ArrayList<Uri> uriList = toAppIntent.getParcelableArrayListExtra("android.intent.extra.STREAM");

            intent.putParcelableArrayListExtra("URI_LIST", uriList);
        }

        startActivity(intent);
        finish();
    }

}
