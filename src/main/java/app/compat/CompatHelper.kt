/*
 * Collects static helpers and an overridable base class. The static helpers rebuild a
 * SavedStateHandle from a Bundle, push events into an activity's LifecycleRegistry, attach a
 * tagged lifecycle fragment, and delete text around the cursor while keeping AtomicSpans whole. In
 * the base class, most open hooks return their argument unchanged, return false or do nothing, so
 * a subclass adds behaviour by overriding them. Its only instance state is mode, which
 * getSummaryText reads to choose the preference type it casts to.
 */
package app.compat


import app.core.AtomicSpan

import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.method.KeyListener
import android.text.method.TransformationMethod
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.O_2
import androidx.lifecycle.P_2
import androidx.lifecycle.SavedStateHandle
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.R

import callback.ResultCallback

import listener.CancelClickListener

import java.util.HashMap
import java.util.LinkedHashMap

/**
 * mode is public and mutable. Outside the constructors, only getSummaryText reads it: 25 selects
 * the EditTextPreference branch, and any other value selects the ListPreference branch.
 */
open class CompatHelper(@JvmField var mode: Int) : CancelClickListener, ResultCallback {

    constructor() : this(13)

    /**
     * The second argument is discarded, and mode collapses to 1 or 0: (1, 7) gives mode 1, while
     * (5, 7) gives mode 0.
     */
    constructor(mode: Int, ignored: Int) : this(if (mode == 1) {
        1
    } else {
        0
    })

    companion object {
        @JvmField
        var tertiary: CompatHelper? = null

        @JvmField
        var primary: CompatHelper? = null

        @JvmField
        var secondary: CompatHelper? = null

        @JvmStatic
        fun restoreState(restored: Bundle?, defaultState: Bundle?): SavedStateHandle {
            // With no restored bundle, each key of defaultState is copied into a HashMap. If both
            // bundles are null, the handle starts empty.
            if (restored == null) {
                return if (defaultState == null) {
                    SavedStateHandle()
                } else {
                    val backingMap = HashMap<String, Any?>()
                    for (key in defaultState.keySet()) {
                        backingMap[key] = defaultState.get(key)
                    }
                    SavedStateHandle(backingMap)
                }
            }
            // The class loader is set before any read so that parcelable values in the bundle can
            // be unmarshalled.
            val classLoader = SavedStateHandle::class.java.classLoader!!
            restored.classLoader = classLoader
            val keys = restored.getParcelableArrayList<Parcelable>("keys")
            val values = restored.getParcelableArrayList<Parcelable>("values")
            // Keys and values are parallel lists, so a missing list or a length mismatch throws
            // IllegalStateException instead of pairing entries wrongly.
            check(keys != null && values != null && keys.size == values.size) { "Invalid bundle passed as restored state".toString() }
            // Entry i of keys is paired with entry i of values, in order: keys [a, b] with values
            // [x, y] give {a=x, b=y}. A repeated key keeps its last value.
            val sink: MutableMap<String, Any?> = LinkedHashMap()
            for (i in keys.indices) {
                sink[keys[i] as String] = values[i]
            }
            return SavedStateHandle(sink)
        }

        @JvmStatic
        fun dispatchLifecycleEvent(activity: Activity, event: Lifecycle.Event) {
            // Nothing happens unless the activity is a LifecycleOwner whose lifecycle is a
            // LifecycleRegistry; any other setup is skipped without an error.
            if (activity is LifecycleOwner) {
                val lifecycle = (activity as LifecycleOwner).lifecycle
                if (lifecycle is LifecycleRegistry) {
                    (lifecycle as LifecycleRegistry).handleLifecycleEvent(event)
                }
            }
        }

        // Deletes text around the cursor; the range is widened to cover whole AtomicSpans and
        // nothing is deleted unless such spans are found in it
        @JvmStatic
        fun deleteSurroundingCodePoints(
            ic: InputConnection?, content: Editable?,
            beforeLength: Int, afterLength: Int, api24Behavior: Boolean
        ): Boolean {
            if (content == null || ic == null || beforeLength < 0 || afterLength < 0) {
                return false
            }

            var start = Selection.getSelectionStart(content)
            var end = Selection.getSelectionEnd(content)

            // Only a collapsed cursor is handled; a missing cursor or a non-empty selection
            // returns false.
            if (start == -1 || end == -1 || start != end) {
                return false
            }
            // Here the lengths count code points, so a surrogate pair counts as one. Example: the
            // text ab is followed by an emoji at chars 2 and 3, the cursor is at 4, and
            // beforeLength is 1. The scan steps to 3, a low surrogate, and keeps the count; it
            // then steps to 2, the high half, and ends with trialStart 2.
            if (api24Behavior) {
                // counts code points backwards; a broken surrogate pair gives -1
                var before = Math.max(beforeLength, 0)
                var trialStart = start
                val contentLength = content.length
                if (trialStart < 0 || contentLength < trialStart || before < 0) {
                    trialStart = -1
                } else {
                    // set after a low surrogate until its high surrogate is found
                    var inSurrogatePair = false
                    while (before != 0) {
                        trialStart--
                        if (trialStart < 0) {
                            // Running past the start of the text clamps to 0. The only exception
                            // is a low surrogate still waiting for its high half, which counts as
                            // broken.
                            trialStart = if (inSurrogatePair) -1 else 0
                            break
                        }
                        val ch = content[trialStart]
                        if (inSurrogatePair) {
                            if (!Character.isHighSurrogate(ch)) { // Surrogate pair is broken
                                trialStart = -1
                                break
                            }
                            --before
                            inSurrogatePair = false
                        } else if (!Character.isSurrogate(ch)) {
                            --before
                        } else if (Character.isHighSurrogate(ch)) { // invalid situation found
                            trialStart = -1
                            break
                        } else {
                            inSurrogatePair = true
                        }
                    }
                }

                // counts code points forwards; a broken surrogate pair gives -1
                var after = Math.max(afterLength, 0)
                var trialEnd = end
                val contentLength2 = content.length
                if (trialEnd < 0 || contentLength2 < trialEnd || after < 0) {
                    trialEnd = -1
                } else {
                    // set after a high surrogate until its low surrogate is found
                    var inSurrogatePair = false
                    while (after != 0) {
                        // Reaching the end of the text stops at its length. This counts as broken
                        // only when a high surrogate has no low half after it.
                        if (trialEnd >= contentLength2) {
                            if (inSurrogatePair) { // the last char in the text
                                trialEnd = -1
                            }
                            break
                        }
                        val ch = content[trialEnd]
                        if (inSurrogatePair) {
                            if (!Character.isLowSurrogate(ch)) { // Surrogate pair is broken
                                trialEnd = -1
                                break
                            }
                            --after
                            ++trialEnd
                            inSurrogatePair = false
                        } else if (!Character.isSurrogate(ch)) {
                            --after
                            ++trialEnd
                        } else if (Character.isLowSurrogate(ch)) { // invalid situation found
                            trialEnd = -1
                            break
                        } else {
                            ++trialEnd
                            inSurrogatePair = true
                        }
                    }
                }

                // A broken pair on either side aborts the call, and nothing is deleted.
                if (trialStart == -1 || trialEnd == -1) {
                    // There are broken surrogate pair
                    return false
                }

                start = trialStart
                end = trialEnd
            } else {
                // Here the lengths count chars and are clamped to the text bounds: a cursor at 3
                // with beforeLength 5 gives start 0.
                start = Math.max(start - beforeLength, 0)
                end = Math.min(end + afterLength, content.length)
            }


            // The range grows to the union with each span found in the initial range: a range of
            // 5..6 and a span of 3..8 become 3..8. The widened range is not searched again.
            val spans = content.getSpans(start, end, AtomicSpan::class.java)
            if (spans != null && spans.size > 0) {
                for (i in spans.indices) {
                    val composingSpanStart = content.getSpanStart(spans[i])
                    val composingSpanEnd = content.getSpanEnd(spans[i])
                    if (composingSpanStart < start) start = composingSpanStart
                    if (composingSpanEnd > end) end = composingSpanEnd
                }

                start = Math.max(start, 0)
                end = Math.min(end, content.length)
                // The Editable is changed directly inside a batch edit on the connection, and this
                // is the only path that returns true.
                ic.beginBatchEdit()
                content.delete(start, end)
                ic.endBatchEdit()
                return true
            }
            return false
        }

        @JvmStatic
        fun attachLifecycleFragment(activity: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.registerActivityLifecycleCallbacks(O_2())
            }
            val fm = activity.fragmentManager
            // The tag lookup stops repeated calls from adding a second P_2.
            // executePendingTransactions runs the commit immediately, so the fragment is attached
            // before this returns.
            if (fm.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
                fm.beginTransaction().add(P_2(0), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit()
                fm.executePendingTransactions()
            }
        }
    }

    /**
     * This hook and the wrap hooks below return their argument unchanged.
     */
    open fun filterInputs(filters: Array<InputFilter>?): Array<InputFilter>? {
        return filters
    }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun getSignatures(manager: PackageManager?, packageName: String?): Array<Signature>? {
        // A null manager throws NullPointerException, and NameNotFoundException propagates to the
        // caller.
        return manager!!.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    override fun onReset() {
    }

    override fun onResultReceived(requestCode: Int, data: Any?) {
    }

    open fun isEditingAllowed(): Boolean {
        return false
    }

    open fun isSpanRemovable(span: Spannable?): Boolean {
        return false
    }


    open fun setMultiline(flag: Boolean) {
    }

    open fun setSingleLine(flag: Boolean) {

    }

    /**
     * A pref of the wrong type for the mode throws ClassCastException, and a null pref fails at
     * !!.
     */
    open fun getSummaryText(pref: Preference?): CharSequence {
        when (mode) {
            25 -> {
                // If d0 is null or empty, the not_set string is fetched through a; otherwise d0 is
                // returned.
                val epref = pref as EditTextPreference?
                return if (TextUtils.isEmpty(epref!!.d0)) epref.a.getString(R.string.not_set) else epref.d0
            }

            else -> {
                // The same rule applies with C() in place of d0.
                val lpref = pref as ListPreference?
                return if (TextUtils.isEmpty(lpref!!.C())) lpref.a.getString(R.string.not_set) else lpref.C()
            }
        }
    }

    open fun wrapInputConnection(
        connection: InputConnection?, info: EditorInfo?
    ): InputConnection? {
        return connection
    }

    open fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        return listener
    }

    open fun wrapTransformation(method: TransformationMethod?): TransformationMethod? {
        return method
    }
}
