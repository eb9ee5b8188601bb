/*
 * Prepends the view itself to the depth-first descendant walk; a view that is not a group yields
 * only itself.
 */
package app.viewtree

import android.view.View
import android.view.ViewGroup

/**
 * 指定したView自身とその配下のツリーの全View系のシーケンスを返す。
 */
class ViewTreeWalker(private val view: View) {
    fun asSequence(): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) {
            yieldAll(ViewTreeSequence(view).asSequence())
        }
    }
}
