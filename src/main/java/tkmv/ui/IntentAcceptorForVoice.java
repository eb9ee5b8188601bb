/*
 * Turns text shared from another app into a new voice post. The shared text is prefixed by its
 * subject and a space when a subject is given. It is passed as the factory's text argument rather
 * than as an extra. Without EXTRA_TEXT the argument stays null and the voice screen opens empty.
 */
package tkmv.ui;

import app.di.ServiceLocator;
import provider.IntentFactory;
import app.ui.handlers.BaseActivity;

import android.content.Intent;
import android.os.Bundle;

import jp.quasatro.util.MyLog;

/**
 * 他アプリからのIntentをうけるためのクラス。
 *
 */
public final class IntentAcceptorForVoice extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.ii("");

        // Any failure is only logged. The activity then stays open and
        // the voice screen is not started.
        try {
            Bundle extras = getIntent().getExtras();

            String s = null;
            if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {

                CharSequence sharedText = extras.getCharSequence(Intent.EXTRA_TEXT);
                String mainText = sharedText.toString();

                if (extras.containsKey(Intent.EXTRA_SUBJECT)) {
                    CharSequence subText = extras.getCharSequence(Intent.EXTRA_SUBJECT);
                    String subject = subText.toString();
                    // Subject "News" with text "link" yields "News link".
                    String fullText = subject + " " + mainText;
                    s = fullText;
                } else {
                    s = mainText;
                }
            }

            // The factory lookup sits inside the try, so a failure there is also only logged.
            IntentFactory intentFactory = (IntentFactory) ServiceLocator.get(this);
            Intent intent = intentFactory.createVoiceIntent(this, s);

            startActivity(intent);
            finish();
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

}
