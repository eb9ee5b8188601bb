/*
 * An empty abstract Activity subclass that declares no members of its own.
 */
package app.ui.handlers;

import android.app.Activity;

public abstract class BaseActivity extends Activity {}
