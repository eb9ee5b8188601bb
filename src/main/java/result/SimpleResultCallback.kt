package result

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import jp.quasatro.util.MyLog

/**
 * A launcher result nobody acts on; it is only logged with the caller's kind.
 */
class SimpleResultCallback(private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        MyLog.d("result kind[" + kind + "] code[" + result.resultCode + "]")
    }
}
