package app.text

import android.content.Context
import android.graphics.drawable.Drawable
import app.activity.ToolbarAction
import app.keymap.IconLoader
import app.viewer.util.ViewerUtils
import icon.IconType

/**
 * The icon of a toolbar action, drawn by IconLoader in the colour of the icon-colour setting the screens
 * pass (AppSettings.getIconColor(), turned into its colour by ViewerUtils.iconColor); they call it under three names.
 */
object BodyTextConverter {
    @JvmStatic
    fun getToolbarActionIcon(context: Context, action: ToolbarAction, color: Int): Drawable {
        val type = when (action) {
            ToolbarAction.SCROLL_TO_TOP -> IconType.UPLOAD
            ToolbarAction.SCROLL_TO_BOTTOM -> IconType.DOWNLOAD
            ToolbarAction.CREATE_CONTENT -> IconType.PENCIL
            ToolbarAction.RELOAD -> IconType.CW
            ToolbarAction.OPEN_IN_BROWSER -> IconType.BROWSER
            ToolbarAction.EXIT_APP -> IconType.BACK
            ToolbarAction.TOGGLE_FOOTER_MENUBUTTONS -> IconType.HOME
        }
        return IconLoader.getIcon(context, type, 32, ViewerUtils.iconColor(color))
    }

    @JvmStatic
    fun createActionIcon(context: Context, action: ToolbarAction, color: Int): Drawable = getToolbarActionIcon(context, action, color)

    @JvmStatic
    fun getActionIcon(context: Context, action: ToolbarAction, color: Int): Drawable = getToolbarActionIcon(context, action, color)
}
