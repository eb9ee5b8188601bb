package app.toppage

import app.activity.ToolbarAction

/**
 * Runs the action of a tapped toolbar button (ActionDispatcher on the main screen).
 */
interface ToolbarActionHandler {
    fun onToolbarButtonClick(action: ToolbarAction)
}
