/*
 * Serves as one function object for both fetch results and permission requests, so invoke casts
 * its argument according to the mode. On a successful fetch, handleResult dismisses the progress
 * dialog first. It then either shows the group members or parses the response into the activity's
 * groupList before calling selectGroup. ApiException goes to showError, and failed fetches go to
 * onRequestError. Every path of invoke returns Unit.
 */
package app.compose

import tkmv.R

import app.activity.ApiException
import android.app.AlertDialog
import android.widget.Spinner
import app.fetch.FetchResult
import app.fetch.FetchResultType
import jp.quasatro.util.MyLog
import app.keymap.DialogClickListener
import permissions.dispatcher.PermissionRequest
import tkmv.parser.MixiGraphAPIParser

/**
 * BasePostActivity 用のコールバック。
 *
 * mode による違い:
 * - mode=0: 取得結果をそのまま表示する
 * - mode=1: 取得結果からグループ一覧を解析して選択させる
 * - それ以外: ストレージ権限が必要な理由をダイアログで説明する
 */

class PermissionResultHandler(
    activity: BasePostActivity,
    mode: Int,
) : (Any?) -> Any {

    private val activity = activity
    private val mode = mode

    /**
     * The casts use as, so an argument of the wrong type for the mode throws ClassCastException.
     */
    override operator fun invoke(arg0: Any?): Any {
        when (mode) {
            0 -> {
                handleResult(arg0 as FetchResult)
                return Unit
            }
            1 -> {
                handleResult(arg0 as FetchResult)
                return Unit
            }
            else -> {
                val request = arg0 as PermissionRequest
                val targetActivity = activity
                MyLog.ii("rationale storage permission")

                // Both buttons wrap the same request in a DialogClickListener; the positive button
                // uses mode 0 and the negative button uses mode 1.
                AlertDialog.Builder(targetActivity).setMessage(R.string.permission_rationale_storage)
                    .setPositiveButton(R.string.ok, DialogClickListener(request, 0))
                    .setNegativeButton(R.string.cancel, DialogClickListener(request, 1)).show()
                return Unit
            }
        }
    }

    private fun handleResult(result: FetchResult) {
        when (mode) {
            0 -> {
                if (result.type == FetchResultType.SUCCESS) {
                    val groupXml = result.responseText
                    try {
                        activity.dismissProgress()
                        activity.showGroupMembers(groupXml)
                    } catch (e: ApiException) {
                        activity.showError(e)
                    }
                } else {
                    activity.onRequestError(result, null)
                }
            }

            else -> {
                if (result.type == FetchResultType.SUCCESS) {
                    val groupXml = result.responseText
                    try {
                        activity.dismissProgress()
                        // groupXml is unwrapped with !!, so a successful result with null
                        // responseText throws NullPointerException, which is not an ApiException.
                        activity.groupList = MixiGraphAPIParser.parseGroupApi(groupXml!!)
                        if (activity.groupList == null || activity.groupList!!.isEmpty()) {
                            // グループが無いときは先頭の項目を選んでおく
                            activity.findViewById<Spinner>(R.id.spinner_privacy_info).setSelection(0)
                            // Throwing here sends the empty case through the same catch, so the
                            // message reaches showError and selectGroup is skipped.
                            throw ApiException("グループがありません。もう一度公開範囲を設定してください。")
                        }
                        activity.selectGroup()
                    } catch (e: ApiException) {
                        activity.showError(e)
                    }
                } else {
                    activity.onRequestError(result, null)
                }
            }
        }
    }
}
