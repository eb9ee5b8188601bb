package app.text

import android.content.Context
import android.graphics.drawable.Drawable
import app.activity.ToolbarAction
import app.keymap.IconLoader
import icon.IconType

/**
 * The icon of a toolbar action, drawn by IconLoader; the screens call it under three names.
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
        return IconLoader.getIcon(context, type, 32, color)
    }

    @JvmStatic
    fun createActionIcon(context: Context, action: ToolbarAction, color: Int): Drawable = getToolbarActionIcon(context, action, color)

    @JvmStatic
    fun getActionIcon(context: Context, action: ToolbarAction, color: Int): Drawable = getToolbarActionIcon(context, action, color)
}
