/*
 * Accepts shares from other apps and forwards them to the profile image compose screen, then
 * closes itself. Only a SEND action carrying a stream extra contributes anything: that item is
 * copied under "URI". Any other intent opens the compose screen with no image.
 */
package tkmv.ui;

import app.di.ServiceLocator;
import provider.IntentFactory;
import app.ui.handlers.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import tkmv.compose.ComposeActivityForProfileImage;

/**
 * プロフィール写真追加のためのIntent受け口用のクラス。
 *
 */
public final class IntentAcceptorForAddProfileImage extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFactory intentFactory = (IntentFactory) ServiceLocator.get(this);
        Intent intent = new Intent(this, ComposeActivityForProfileImage.class);

        Intent toAppIntent = getIntent();
        {
            String action = toAppIntent.getAction();
            if ("android.intent.action.SEND".equals(action) && toAppIntent.hasExtra("android.intent.extra.STREAM")) {
                Parcelable uri = toAppIntent.getParcelableExtra("android.intent.extra.STREAM");

                intent.putExtra("URI", uri);
            }
        }

        startActivity(intent);
        // finish() drops this pass-through screen, so Back does not return to it.
        finish();
    }

}
