package app.base

import app.handlers.ComponentActivityBase

/**
 * The base of the compose screens, pickers and the helpers that take an activity; one of the
 * app's ComponentActivityBase screens.
 */
open class BaseActivity : ComponentActivityBase()
