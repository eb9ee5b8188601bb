/*
 * Forwards images shared from another app to a new diary draft, then closes itself. A single SEND
 * stream goes under "URI" and a SEND_MULTIPLE stream list goes under "URI_LIST". An intent has one
 * action, so at most one of the two is set, and any other action opens the diary with no images.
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
 * 他アプリからのフォト日記用のIntentをうけるためのクラス。
 *
 */
public final class IntentAcceptorForPhotoDiary extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFactory intentFactory = (IntentFactory) ServiceLocator.get(this);
        Intent intent = intentFactory.createDiaryIntent(this);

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
        // Removes this pass-through screen from the back stack.
        finish();
    }

}
