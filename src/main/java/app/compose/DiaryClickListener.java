/*
 * Handles clicks on two controls of the diary compose screen. Kind 0 asks the activity to fetch
 * groups. Any other kind builds an intent for AlbumPhotoPicker and starts it through the
 * activity's pickImageLauncher, so the picked image returns through that launcher's callback.
 */
package app.compose;

import android.content.Intent;
import android.view.View;

import provider.IntentFactory;
import kotlin.jvm.internal.Intrinsics;

import tkmv.compose.AlbumPhotoPicker;
import tkmv.compose.ComposeActivityForDiary;

public final class DiaryClickListener implements View.OnClickListener {
    public final int kind;
    public final ComposeActivityForDiary activity;

    public DiaryClickListener(ComposeActivityForDiary composeActivityForDiary, int i) {
        this.kind = i;
        this.activity = composeActivityForDiary;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ComposeActivityForDiary composeActivityForDiary = this.activity;
        switch (i) {
            case 0: {
                Intrinsics.checkNotNullParameter(composeActivityForDiary, "this$0");
                composeActivityForDiary.fetchGroup();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(composeActivityForDiary, "this$0");
                // Reading serviceLazy forces its initialization. The getClass() call throws
                // NullPointerException if the value is null.
                IntentFactory intentFactory = (IntentFactory) composeActivityForDiary.serviceLazy.getValue();
                intentFactory.getClass();
                Intent intent = new Intent(composeActivityForDiary, AlbumPhotoPicker.class);
                intent.setAction("com.adamrocker.android.simeji.ACTION_INTERCEPT");
                // The action string and the empty replace_key extra are fixed values that
                // AlbumPhotoPicker reads from the intent.
                intent.putExtra("replace_key", "");
                // A null options argument launches with default activity options.
                composeActivityForDiary.pickImageLauncher.launch(intent, null);
                return;
            }
        }
    }
}
