/*
 * Reacts to a dialog confirmation about an image: mode 0 opens the icon picker with an
 * IconItemClickHandler built from the same URL, file name and activity, passing defaultInstance as
 * the picker's do-nothing callback; any other mode saves the image through
 * ImageDownloadSaveUseCase.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import jp.quasatro.ui.ImageDownloadSaveUseCase;

import tkmv.ui.CreateShortcutView;
import tkmv.ui.DetailActivity;

public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DetailActivity activity;
    public final String imageUrl;
    public final String fileName;

    /**
     * Parameters come in the order mode, imageUrl, fileName, activity, unlike the field order.
     */
    public DownloadConfirmListener(int mode, String imageUrl, String fileName, DetailActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        String fileName = this.fileName;
        String imageUrl = this.imageUrl;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    int initialIndex = CreateShortcutView.INITIAL_INDEX;
                    ViewIntents.showIconPicker(activity, new IconItemClickHandler(imageUrl, fileName, activity),
                            DefaultValueProvider.defaultInstance);
                    return;
                }
            default:
                {
                    new ImageDownloadSaveUseCase(activity).start(imageUrl, fileName);
                    return;
                }
        }
    }
}
