package app.design

import android.net.Uri
import app.settings.DialogFactory
import tkmv.config.DesignConfig

/**
 * One background-image change of DesignConfig: the picked image, the alpha chosen for it and the
 * progress dialog shown while the image is written.
 */
class BackgroundImageTask(
    @JvmField val activity: DesignConfig,
    @JvmField val uri: Uri?,
    @JvmField val alpha: Int,
) {
    @JvmField
    val progressDialog: Lazy<Any> = lazy(DialogFactory.PROGRESS_DIALOG)
}
