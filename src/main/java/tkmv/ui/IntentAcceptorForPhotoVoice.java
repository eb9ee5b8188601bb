/*
 * Forwards images shared from another app to a new voice post, then closes itself. The voice
 * intent is made with null text, so only images are carried. They travel under the single "URI"
 * extra, whether SEND or SEND_MULTIPLE delivered them.
 */
package tkmv.ui;

import app.di.ServiceLocator;
import provider.IntentFactory;
import app.ui.handlers.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 他アプリからのフォトボイス用のIntentをうけるためのクラス。
 *
 */
public final class IntentAcceptorForPhotoVoice extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFactory intentFactory = (IntentFactory) ServiceLocator.get(this);
        Intent intent = intentFactory.createVoiceIntent(this, null);

        Intent toAppIntent = getIntent();
        String action = toAppIntent.getAction();
        if ("android.intent.action.SEND".equals(action) && toAppIntent.hasExtra("android.intent.extra.STREAM")) {
            Parcelable uri = toAppIntent.getParcelableExtra("android.intent.extra.STREAM");

            intent.putExtra("URI", uri);
        }

        if ("android.intent.action.SEND_MULTIPLE".equals(action) && toAppIntent.hasExtra("android.intent.extra.STREAM")) {
            ArrayList<Parcelable> uriList = toAppIntent.getParcelableArrayListExtra("android.intent.extra.STREAM");

            // only the first item is used
            for (Parcelable uri : uriList) {
                intent.putExtra("URI", uri);
                break;
            }
        }

        startActivity(intent);
        finish();
    }

}
