// The parts of ClickDispatcher.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import app.tracking.MixiUtils
import app.ui.handlers.FeedAdapter
import app.viewer.MainActivityBase
import android.os.Message
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.socdm.d.adgeneration.interstitial.ADGInterstitial
import com.socdm.d.adgeneration.wipe.ADGWipe
import java.util.ArrayList
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import tkmv.model.ElementKind
import tkmv.model.ListItem

/**
 * Handles clicks for five unrelated owners chosen by mActionKind, with mObj cast to that kind's
 * owner type. The constructor shown sets kind 3 with an interstitial, so clicks then dismiss that
 * ad.
 */
class ClickDispatcher : View.OnClickListener {
    constructor(interstitial: ADGInterstitial?) {
        mActionKind = KIND_INTERSTITIAL
        mObj = interstitial
    }

    override fun onClick(view: View?) {
        when (mActionKind) {
            KIND_DIALOG_BUTTON -> {
                val cancelObj = mObj as CancelClickListener
                var msg: Message? = null
                val negativeButton = cancelObj.mNegativeButton
                // Kind 0 checks the clicked view against the negative, neutral and positive button
                // views in that order. A button yields a message only if it has one set.
                // Message.obtain copies the stored message, so the original can be sent again on a
                // later click.
                msg = if (view === cancelObj.mNegativeButtonView && negativeButton != null) Message.obtain(negativeButton) else {
                    val neutralButton = cancelObj.mNeutralButton
                    if (view === cancelObj.mNeutralButtonView && neutralButton != null) Message.obtain(neutralButton) else if (view === cancelObj.mPositiveButtonView) {
                        val positiveButton = cancelObj.mPositiveButton
                        if (positiveButton != null) Message.obtain(positiveButton) else msg
                    } else msg
                }
                if (msg != null) {
                    msg.sendToTarget()
                }
                // Message 1, carrying the dialog, goes to the handler after every kind-0 click.
                // This happens whether or not a button message was sent.
                cancelObj.mHandler.obtainMessage(1, cancelObj.mDialog).sendToTarget()
            }
            KIND_COLLAPSE_ACTION_VIEW -> {
                // Kind 1 collapses the toolbar's expanded action view. The safe calls make the
                // click a no-op when M or its expanded item is null.
                val expandedItem = (mObj as Toolbar).M?.expandedItem
                expandedItem?.collapseActionView()
            }
            KIND_PREFERENCE -> {
                (mObj as Preference).s(view)
            }
            // Kinds 3 and 4 dismiss the ad object they were built with.
            KIND_INTERSTITIAL -> {
                (mObj as ADGInterstitial).dismiss()
            }
            KIND_WIPE -> {
                (mObj as ADGWipe).dismiss()
            }
        }
    }

    companion object {
        private const val KIND_DIALOG_BUTTON = 0
        private const val KIND_COLLAPSE_ACTION_VIEW = 1
        private const val KIND_PREFERENCE = 2
        private const val KIND_INTERSTITIAL = 3
        private const val KIND_WIPE = 4
    }
}
