/*
 * Every drawing path ends in getIcon, which loads the drawable, sizes its bounds from dp to pixels
 * and tints it when asked; the other entry points only forward their arguments.
 */
package app.keymap

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import icon.IconType

/**
 * Draws the app's icons: the IconType's drawable at sizeDp, tinted with argb (0 keeps its own
 * colour). The screens call it under several names.
 */
object IconLoader {
    @JvmStatic
    fun getIconResId(context: Context, type: IconType): Int = type.drawableId

    @JvmStatic
    @JvmOverloads
    fun getIcon(context: Context, type: IconType, sizeDp: Int = 32, argb: Int = 0): Drawable {
        // mutate() gives this copy its own state, so the bounds and filter below leave other users
        // of the resource untouched; a missing resource throws here.
        val drawable = ContextCompat.getDrawable(context, type.drawableId)!!.mutate()
        // For example, 32 dp at density 2.75 gives 88 px, and toInt drops any fraction.
        val px = (sizeDp * context.resources.displayMetrics.density).toInt()
        drawable.setBounds(0, 0, px, px)
        if (argb != 0) {
            // SRC_IN keeps the icon's shape from its alpha and paints it entirely in argb.
            drawable.colorFilter = PorterDuffColorFilter(argb, PorterDuff.Mode.SRC_IN)
        }
        return drawable
    }

    @JvmStatic
    @JvmOverloads
    fun loadIcon(context: Context, type: IconType, sizeDp: Int = 32, argb: Int = 0): Drawable = getIcon(context, type, sizeDp, argb)

    @JvmStatic
    fun load(context: Context, type: IconType, sizeDp: Int, argb: Int): Drawable = getIcon(context, type, sizeDp, argb)

    @JvmStatic
    fun createIcon(context: Context, type: IconType, sizeDp: Int, argb: Int): Drawable = getIcon(context, type, sizeDp, argb)

    @JvmStatic
    fun createIconDrawable(context: Context, type: IconType, sizeDp: Int, argb: Int): Drawable = getIcon(context, type, sizeDp, argb)
}
