/*
 * Acts on one fixed piece of text when a dialog button is pressed: mode 0 shares it along with the
 * activity's current title, any other mode copies it to the clipboard and shows a short toast.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.widget.Toast;

import jp.quasatro.util.TkUtil;

import tkmv.ui.DetailActivity;

public final class ShareOrCopyClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 shares and any other value copies; the clicked button index is not used.
     */
    public final int mode;
    public final DetailActivity activity;
    public final String text;

    public ShareOrCopyClickListener(DetailActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        String text = this.text;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    TkUtil.INSTANCE.doShareAsText(activity, text, activity.getCurrentTitle());
                    return;
                }
            default:
                {
                    TkUtil.INSTANCE.setTextToClipboard(activity, text);
                    Toast.makeText(activity,
                            "クリップボードにコピーしました",
                            0).show();
                    return;
                }
        }
    }
}
