/*
 * Turns text shared from another app into a new diary draft. The diary intent comes from the
 * IntentFactory found through ServiceLocator. The shared text and an optional subject are merged
 * into its "BODY" extra before the diary screen starts and this screen closes.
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
public final class IntentAcceptorForDiary extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.ii("");

        IntentFactory intentFactory = (IntentFactory) ServiceLocator.get(this);
        Intent intent = intentFactory.createDiaryIntent(this);

        // Any failure is only logged. The activity then stays open and the diary screen is not
        // started.
        try {
            Bundle extras = getIntent().getExtras();
            // Without extras or EXTRA_TEXT, the diary opens with no BODY. A subject given without
            // text is ignored.
            if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {

                CharSequence sharedText = extras.getCharSequence(Intent.EXTRA_TEXT);
                String mainText = sharedText.toString();

                if (extras.containsKey(Intent.EXTRA_SUBJECT)) {

                    CharSequence subText = extras.getCharSequence(Intent.EXTRA_SUBJECT);
                    String subject = subText.toString();

                    // Subject first, one space, then the text: subject "Hi" with text "there"
                    // gives "Hi there".
                    String fullText = subject + " " + mainText;

                    intent.putExtra("BODY", fullText);
                } else {
                    intent.putExtra("BODY", mainText);
                }

            }

            startActivity(intent);
            finish();
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

}
