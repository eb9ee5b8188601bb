package app.handlers

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's screens (main list, detail, login, post and photo screens):
 * an AppCompat activity, so each one is a LifecycleOwner with an ActionBar.
 */
open class ComponentActivityBase : AppCompatActivity()
