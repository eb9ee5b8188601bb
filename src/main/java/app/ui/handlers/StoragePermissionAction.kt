/*
 * Steps of the image viewer's storage-permission flow, chosen by kind. DO_CHECK saves the image
 * directly on API 33 and later; below that it builds a PermissionsDispatcher request whose
 * never-ask-again and granted outcomes are handled by new instances of this class with NEVER_ASK
 * and DO_DOWNLOAD. DO_DOWNLOAD starts ImageDownloadSaveUseCase on the activity's imageUrl,
 * NEVER_ASK shows an error dialog, and any other kind closes the activity.
 */
package app.ui.handlers

import tkmv.R

import android.app.AlertDialog
import android.os.Build
import app.keymap.DialogClickListener2
import app.net.ResultCallback
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.constructPermissionsRequest
import jp.quasatro.ui.ImageDownloadSaveUseCase
import jp.quasatro.util.MyLog
import jp.quasatro.util.StorageUtil
import tkmv.ui.ImageViewerActivity

/**
 * ImageViewerActivity のストレージ権限フローに関するアクションを
 * 種別コードで分岐して実行する。
 */
internal class StoragePermissionAction(
    private val activity: ImageViewerActivity,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            NEVER_ASK -> {
                MyLog.ww("External storage permission denied (never ask)")

                val builder = AlertDialog.Builder(activity)
                builder.setMessage(R.string.error_write_external_storage_permission)
                builder.setCancelable(false) // disable cancel
                // Because the dialog is not cancelable, back presses and outside taps do not
                // dismiss it; the user must press this OK button.
                builder.setPositiveButton(R.string.ok, DialogClickListener2(activity, 0))
                builder.show()
            }

            DO_DOWNLOAD -> {
                ImageDownloadSaveUseCase(activity).start(activity.imageUrl)
            }

            DO_CHECK -> {
                // Android 13 (API 33) 以降は権限要求なしで保存する
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ImageDownloadSaveUseCase(activity).start(activity.imageUrl)
                } else {
                    // The request does nothing until launch() is called; the rationale and denied
                    // callbacks come from ResultCallback and DefaultValueProvider.
                    @Suppress("UNCHECKED_CAST")
                    activity.constructPermissionsRequest(
                        StorageUtil.getRequestingPermission(),
                        onShowRationale = ResultCallback(14, activity) as (PermissionRequest) -> Unit,
                        onPermissionDenied = DefaultValueProvider.permissionDeniedLogger as () -> Unit,
                        onNeverAskAgain = StoragePermissionAction(activity, NEVER_ASK),
                        requiresPermission = StoragePermissionAction(activity, DO_DOWNLOAD)
                    ).launch()
                }
            }

            else -> activity.finish()
        }
    }

    companion object {
        // 外部ストレージ書き込みの権限なし（今後も表示しない）
        const val NEVER_ASK: Int = 0
        // ダウンロード・保存
        const val DO_DOWNLOAD: Int = 1
        // 権限チェック後にダウンロード・保存
        const val DO_CHECK: Int = 2
    }
}
