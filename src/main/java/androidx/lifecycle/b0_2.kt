/*
 * Lazily builds a value. The first read of value invokes three producers for a store, a factory
 * and extras, then asks ProviderHelper for an instance of the class in a. It caches the result in
 * e and returns it.
 */
package androidx.lifecycle

import R.ActionTask
import classrefs.KClassImpl
import r3.KClassRef
import extras.ExtraArguments
import functions.Producer
import app.net.LazyInitializer
import providers.ProviderHelper
import types.TypeRef
import values.LazyValue
import app.viewer.LazyViewFactory

class b0_2(
    a1: KClassRef,
    b1: LazyInitializer,
    c: LazyViewFactory,
    d: ActionTask,
) : LazyValue {
    // Created on first access and reused afterwards
    var e: a0_2? = null
    val a: TypeRef = a1
    val b: Producer = b1
    val c: Producer = c
    val d: Producer = d

    override val value: Any
        get() = e
            ?: run {
                // Later reads return e without invoking any producer; if a producer yields another
                // type, or a is not a KClassImpl, the cast throws.
                val store = c.invoke() as e0_2
                val factory = b.invoke() as h0_2
                val extras = d.invoke() as ExtraArguments
                val viewModelProvider =
                    ProviderHelper(factory, store, extras)
                        .get((a as KClassImpl).jvmClass)

                viewModelProvider.also { e = it }
            }
}
