/*
 * Walks descendants lazily and depth-first: each child is yielded before its own subtree, and the
 * root itself is never yielded.
 */
package app.viewtree

import android.view.View
import android.view.ViewGroup

/**
 * 指定したViewGroup以下のツリーの全View系のシーケンスを返す。
 */
internal class ViewTreeSequence(private val root: ViewGroup) {
    fun asSequence(): Sequence<View> = sequence {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            yield(child)

            if (child is ViewGroup) {
                yieldAll(ViewTreeSequence(child).asSequence())
            }
        }
    }
}
