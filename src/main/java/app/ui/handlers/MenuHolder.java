/*
 * Mutable holder for one Menu reference, which stays null until assigned.
 */
package app.ui.handlers;

import android.view.Menu;

public final class MenuHolder {

    public Menu menu;
}
