package app.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's common activity base (the compose screens, pickers and helpers that take an activity).
 */
open class BaseActivity : AppCompatActivity()
