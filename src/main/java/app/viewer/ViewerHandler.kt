package app.viewer

import android.os.Handler
import android.os.Looper

/**
 * A main-thread Handler belonging to the main screen (made lazily by LazyViewFactory kind 2).
 */
class ViewerHandler(
    @JvmField val viewer: MainActivityBase,
    @JvmField val mode: Int,
) : Handler(Looper.getMainLooper())
