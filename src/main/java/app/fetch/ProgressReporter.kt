package app.fetch

import jp.quasatro.util.MyLog
import jp.quasatro.util.TkUtil

internal class ProgressReporter(private val target: FetchSession) {

    /**
     * 進捗状態を通知する
     *
     * 読み込み済みのバイト数と想定する全体の長さから進捗値を計算する
     *
     * @param commIndicatorValue 読み込み済みのバイト数
     * @param contentLength 想定する全体の長さ
     * @return 計算した進捗値が上限を超えたか
     */
    suspend fun reportProgress(commIndicatorValue: Long, contentLength: Long): Boolean {
        // Maps bytes onto progressStart..progressEnd. With progressStart 0, progressEnd 100 and 10240 of 20480
        // bytes, progress is 50. A contentLength of 0 makes the double division infinite or NaN
        // before toInt().
        var progress =
            ((commIndicatorValue.toDouble() / contentLength * (target.progressEnd - target.progressStart))
                    + target.progressStart).toInt()
        // Capped at progressEnd. A true result tells the caller to stop reporting.
        val interrupted = progress > target.progressEnd
        if (interrupted) {
            progress = target.progressEnd
        }

        // 進捗状態通知
        target.notifyProgress("", progress)

        if (TkUtil.isEmulator()) {
            MyLog.d(
                "progress:" + progress + " [" + target.progressStart + ", " + target.progressEnd + "], "
                        + "size[" + commIndicatorValue + "], len[" + contentLength + "]"
            )
        }


        return interrupted
    }

}
