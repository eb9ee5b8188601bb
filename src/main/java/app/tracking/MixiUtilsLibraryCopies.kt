/*
 * Standalone helpers with no links to one another, so they need no particular call order. They
 * cover nested-fling forwarding to view parents that may lack the callback, small list and set
 * factories, view-tag bookkeeping, checks on ad-session state and arguments, scrollbar extent,
 * offset and range estimates from the first and last laid-out children, array widening, recursive
 * file deletion, buffer growth, and inserting a script tag into HTML. The only shared state is the
 * top-level nativeAdIcon variable, which stays null until something assigns it.
 */
package app.tracking

// Library code that was merged into MixiUtils.kt (androidx ViewParentCompat and RecyclerView
// ScrollbarHelper, OMID checks and script injection, kotlin collection and Result helpers). No app
// code calls it: it stays out of the build (see build-excludes.txt and the README).

fun ViewParent.dispatchNestedFling(view: View, f1: Float, f2: Float, consumed: Boolean): Boolean {
    // A parent without the onNestedFling method raises AbstractMethodError; that is logged and the
    // fling is reported as not consumed (false).
    try {
        return I.g0_2.a(this, view, f1, f2, consumed)
    } catch (e1: AbstractMethodError) {
        Log.e("ViewParentCompat", "ViewParent $this does not implement interface method onNestedFling", e1)
    }

    return false
}

/**
 * Same fallback as dispatchNestedFling: a missing onNestedPreFling is logged, and the pre-fling
 * counts as not consumed.
 */
fun ViewParent.dispatchNestedPreFling(view: View, f1: Float, f2: Float): Boolean {
    try {
        return I.g0_2.b(this, view, f1, f2)
    } catch (e1: AbstractMethodError) {
        Log.e("ViewParentCompat", "ViewParent $this does not implement interface method onNestedPreFling", e1)
    }

    return false
}

@JvmField
var nativeAdIcon: com.socdm.d.adgeneration.nativead.icon.b_2? = null

/**
 * An empty list gives the shared empty list, and one element is re-wrapped by wrapInList; longer
 * lists come back as the same instance.
 */
fun <T> List<T>.simplifyList(): List<T> = when (this.size) {
    0 -> emptyList()
    1 -> wrapInList(this[0])
    else -> this
}

/**
 * asList returns a view backed by the vararg array rather than a copy.
 */
fun <T> createListOf(vararg elements: T): List<T> =
    if (elements.size > 0) elements.asList() else emptyList()

/**
 * Passing null stores null under the view_tree_lifecycle_owner tag, which clears any owner set
 * before.
 */
fun View.setViewLifecycleOwner(owner: LifecycleOwner?) {
    setTag(R.id.view_tree_lifecycle_owner, owner)
}

/**
 * Duplicates collapse in first-seen order: (a, b, a) gives {a, b}.
 */
fun <T> createSetOf(vararg elements: T): Set<T> = when {
    elements.size > 0 -> when (elements.size) {
        0 -> emptySet()
        1 -> Collections.singleton(elements[0])
        else -> elements.toSet()
    }
    else -> emptySet()
}

/**
 * allViews walks this view and every descendant; a view with no holder under inline_style_tag_id
 * gets a fresh one stored before its list is read.
 */
fun View.clearViewTags() {

    for (v in allViews) {

        var h = v.getTag(R.id.inline_style_tag_id) as N.a_2?

        if (h == null) {
            h = N.a_2()
            v.setTag(R.id.inline_style_tag_id, h)
        }

        val listeners = h.a
        val lastIndex = listeners.getLastIndex()
        // lastIndex is -1 for an empty list, so only views with an empty list let the loop move
        // on.
        if (-1 < lastIndex) {
            c.d_2.q(listeners[lastIndex])
            // a registered listener is not supported here
            throw NullPointerException()
        }
    }
}

fun List<*>.getLastIndex(): Int = size - 1

fun createFailure(exception: Throwable): e3.f_2 = e3.f_2(exception)

/**
 * A throwable cannot suppress itself (addSuppressed rejects that), so the same instance is
 * skipped.
 */
fun addSuppressedException(e: Throwable, exception: Throwable) {
    if (e !== exception) {
        val sdkVersion = m3.a_2.a

        // A null or 19-and-up value in m3.a_2.a uses Throwable.addSuppressed; otherwise the
        // optional l3.a_2.a function is called, and nothing happens when that is null.
        if (sdkVersion == null || sdkVersion >= 19) {
            e.addSuppressed(exception)
        } else {
            l3.a_2.a?.invoke(e, exception)
        }
    }
}

fun getActivityAnimationResId(context: Context, attr: Int): Int {
    // The attribute is read from the platform Animation_Activity style; -1 means it is not set
    // there, and the TypedArray is recycled before returning.
    val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
    val resourceId = array.getResourceId(0, -1)
    array.recycle()
    return resourceId
}

/**
 * The started flag f is checked before the finished flag g, so an unstarted session reports "not
 * started" even if it is also finished.
 */
fun checkAdSessionStarted(adSession: I2.l_2) {
    if (!adSession.f) {
        throw IllegalStateException("AdSession is not started")
    }
    checkAdSessionNotFinished(adSession)
}

fun checkAdSessionNotFinished(adSession: I2.l_2) {
    if (adSession.g) {
        throw IllegalStateException("AdSession is finished")
    }
}

fun checkImpressionOwnerNative(adSession: I2.l_2) {
    if (I2.i_2.NATIVE != adSession.b.a) {
        throw IllegalStateException("Impression event is not expected from the Native AdSession")
    }
}

fun checkArgumentNotNull(value: Any?, message: String?) {
    if (value == null) {
        throw IllegalArgumentException(message)
    }
}

fun checkParameterNotNull(value: Any?, message: String?) {
    if (value == null) {
        throw IllegalArgumentException(message)
    }
}

/**
 * TextUtils.isEmpty is true for both null and "", so either one throws.
 */
fun checkNotEmpty(value: String?, message: String?) {
    if (TextUtils.isEmpty(value)) {
        throw IllegalArgumentException(message)
    }
}

// Scrollbar extent of the laid out children
fun computeScrollExtent(state: l0.a0_2, orientation: l0.B_2, startChild: View?, endChild: View?,
                        layoutManager: l0.O_2, smoothScrollbarEnabled: Boolean): Int {
    // Non-smooth extent counts positions inclusively: children at positions 3 and 7 give 5; smooth
    // extent is the pixel span, capped at orientation.g().
    if (layoutManager.v() != 0 && state.b() != 0 && startChild != null && endChild != null) {
        if (!smoothScrollbarEnabled) {
            return Math.abs(l0.O_2.C(startChild) - l0.O_2.C(endChild)) + 1
        }
        val extent = orientation.b(endChild) - orientation.d(startChild)
        return Math.min(orientation.g(), extent)
    }
    return 0
}

// Scrollbar offset estimated from the laid out children
fun computeScrollOffset(state: l0.a0_2, orientation: l0.B_2, startChild: View?, endChild: View?,
                        layoutManager: l0.O_2, smoothScrollbarEnabled: Boolean, reverseLayout: Boolean): Int {
    if (layoutManager.v() != 0 && state.b() != 0 && startChild != null && endChild != null) {
        val minPosition = Math.min(l0.O_2.C(startChild), l0.O_2.C(endChild))
        val maxPosition = Math.max(l0.O_2.C(startChild), l0.O_2.C(endChild))
        // With reverse layout, items before count from the end: 100 items with children at 40 to
        // 49 give 100 - 49 - 1 = 50; otherwise it is the lowest position, 40.
        val itemsBefore = if (reverseLayout) {
            Math.max(0, state.b() - maxPosition - 1)
        } else {
            Math.max(0, minPosition)
        }
        if (!smoothScrollbarEnabled) {
            return itemsBefore
        }
        val laidOutArea = Math.abs(orientation.b(endChild) - orientation.d(startChild))
        val itemRange = Math.abs(l0.O_2.C(startChild) - l0.O_2.C(endChild)) + 1
        // Average size per item: 500 px over positions 40 to 49 is 50 px, so 40 items before give
        // 2000 plus how far the first child sits from orientation.f().
        val avgSizePerRow = laidOutArea.toFloat() / itemRange
        return Math.round(itemsBefore * avgSizePerRow + (orientation.f() - orientation.d(startChild)))
    }
    return 0
}

// Scrollbar range estimated from the laid out children
fun computeScrollRange(state: l0.a0_2, orientation: l0.B_2, startChild: View?, endChild: View?,
                       layoutManager: l0.O_2, smoothScrollbarEnabled: Boolean): Int {
    if (layoutManager.v() != 0 && state.b() != 0 && startChild != null && endChild != null) {
        if (!smoothScrollbarEnabled) {
            return state.b()
        }
        val laidOutArea = orientation.b(endChild) - orientation.d(startChild)
        val itemRange = Math.abs(l0.O_2.C(startChild) - l0.O_2.C(endChild)) + 1
        // The average item size is multiplied by the item count: 500 px over 10 items with 100
        // items gives 5000.
        return (laidOutArea.toFloat() / itemRange * state.b()).toInt()
    }
    return 0
}

fun toLongArrayOrNull(serializable: Serializable?): LongArray? {
    val value: Any? = serializable
    // An IntArray is widened element by element into a new LongArray, a LongArray comes back as
    // the same instance, and anything else, null included, gives null.
    if (value is IntArray) {
        val result = LongArray(value.size)
        for (i in value.indices) {
            result[i] = value[i].toLong()
        }
        return result
    }
    if (value is LongArray) {
        return value
    }
    return null
}

fun checkToIndex(toIndex: Int, size: Int) {
    // Only the upper bound is checked; toIndex equal to size is allowed.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

// Deletes the files below a directory; the directories themselves are kept
fun deleteFilesRecursively(file: File): Boolean {
    if (file.isDirectory) {
        // listFiles returns null when the directory cannot be listed, and that counts as failure.
        val files = file.listFiles() ?: return false
        var result = true
        for (child in files) {
            // The recursive call comes before && so that every child is still visited after an
            // earlier failure.
            result = deleteFilesRecursively(child) && result
        }
        return result
    }
    file.delete()
    return true
}

fun expandedCapacity(oldCapacity: Int, minCapacity: Int): Int {
    if (minCapacity < 0) {
        throw AssertionError("cannot store more than MAX_VALUE elements")
    }
    // Growth is 1.5x + 1: capacity 10 becomes 16; if 40 is needed, highestOneBit(39) = 32 shifted
    // left gives 64.
    var newCapacity = oldCapacity + (oldCapacity shr 1) + 1
    if (newCapacity < minCapacity) {
        newCapacity = Integer.highestOneBit(minCapacity - 1) shl 1
    }
    // A sum past Int.MAX_VALUE wraps negative and is clamped to MAX_VALUE.
    return if (newCapacity < 0) Int.MAX_VALUE else newCapacity
}

fun injectScriptContentIntoHtml(scriptContent: String?, html: String?): String {
    val scriptTag = "<script type=\"text/javascript\">$scriptContent</script>"
    // This check throws for null or empty HTML, so the !! below cannot fail.
    checkNotEmpty(html, "HTML is null or empty")
    val content: String = html!!

    // ranges of the HTML comments
    val comments = ArrayList<IntArray>()
    val length = content.length
    var index = 0
    while (index < length) {
        // Each range runs from the "<!--" index to the "-->" index: in "a<!--x-->b" it is [1, 6],
        // and the scan resumes at 9; an unclosed comment runs to the end of the text.
        val start = content.indexOf("<!--", index)
        if (start >= 0) {
            val end = content.indexOf("-->", start)
            if (end >= 0) {
                comments.add(intArrayOf(start, end))
                index = end + 3
                continue
            }
            comments.add(intArrayOf(start, length))
        }
        index = length
    }
    val commentRanges = comments.toTypedArray()

    val builder = StringBuilder(scriptTag.length + content.length + 16)
    // Seven insertion attempts are tried in order and stop at the first one that returns true
    // after writing into builder; if none succeeds, the tag is put before the whole content.
    return if (H2.b_2.b(content, builder, H2.b_2.b, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.a, scriptTag, commentRanges)
            || H2.b_2.b(content, builder, H2.b_2.d, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.c, scriptTag, commentRanges)
            || H2.b_2.b(content, builder, H2.b_2.f, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.e, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.g, scriptTag, commentRanges)) {
        builder.toString()
    } else {
        scriptTag + content
    }
}
