package app.di

import android.content.ComponentCallbacks
import android.content.Context
import contract.LazyHolder
import org.koin.android.ext.android.getKoin

/**
 * Koin lookups for code that holds only a Context.
 */
object ServiceLocator {
    /** The application's intent factory (the Koin single registered as LazyHolder). */
    @JvmStatic
    fun get(context: Context): Any = (context.applicationContext as ComponentCallbacks).getKoin().get<LazyHolder>()

    @JvmStatic
    fun getIntentFactory(context: Context): Any = get(context)
}
