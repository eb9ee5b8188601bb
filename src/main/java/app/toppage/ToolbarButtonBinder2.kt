/*
 * Wires the detail screen's four toolbar image buttons to actions chosen in default shared
 * preferences. Each choice is stored as an integer under its own key, with a fixed default per
 * button. For each button, the stored integer is resolved to a ToolbarAction. The button then gets
 * a click listener whose kind number selects the behaviour in ToolbarButtonClickListener2, a
 * content description, an icon tinted with the configured icon color, and a long-click listener
 * carrying its preference key. bindAll needs the activity's layout to already contain the four
 * buttons, since each is looked up by id and passed on as non-null.
 */
package app.toppage

import tkmv.R

import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageButton
import app.activity.AppSettings
import app.activity.ToolbarAction
import androidx.preference.PreferenceManager
import app.text.BodyTextConverter
import jp.quasatro.util.MyContext
import tkmv.ui.DetailActivity

/**
 * The listeners reach the activity through this field.
 */
class ToolbarButtonBinder2(@JvmField val activity: DetailActivity) {

    fun bindAll() {
        // The color is read once and shared by all four icons.
        val color = AppSettings.getIconColor()
        val context = MyContext.getContext()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        bindButton(
            prefs,
            activity.findViewById(R.id.toolbar_button_1),
            color,
            "DetailViewToolbarCustom1Action",
            ToolbarAction.SCROLL_TO_TOP
        )
        bindButton(
            prefs,
            activity.findViewById(R.id.toolbar_button_2),
            color, "DetailViewToolbarCustom2Action",
            ToolbarAction.SCROLL_TO_BOTTOM
        )
        bindButton(
            prefs,
            activity.findViewById(R.id.toolbar_button_3),
            color,
            "DetailViewToolbarCustom3Action",
            ToolbarAction.RELOAD
        )
        bindButton(
            prefs,
            activity.findViewById(R.id.toolbar_button_4),
            color,
            "DetailViewToolbarCustom4Action",
            ToolbarAction.SHARE_BY_BROWSER
        )
    }

    private fun bindButton(
        prefs: SharedPreferences,
        button: ImageButton,
        color: Int,
        key: String,
        default: ToolbarAction,
    ) {
        var action: ToolbarAction? = null
        // If the key has never been stored, the button's default action value is used.
        val value = prefs.getInt(key, default.value)
        val length = ToolbarAction.values().size
        // Linear search for the first action whose value equals the stored integer; for example, a
        // stored RELOAD.value resolves to RELOAD.
        var i = 0
        while (true) {
            if (i >= length) {
                break
            }
            val a = ToolbarAction.values().get(i)
            if (a.value == value) {
                action = a
                break
            }
            i++
        }
        // A stored integer that matches no action falls back to SCROLL_TO_TOP, not to this
        // button's own default.
        if (action == null) {
            action = ToolbarAction.SCROLL_TO_TOP
        }
        // Each action has its listener kind and description. CREATE_CONTENT, which this screen
        // does not offer, sets no click listener at all.
        when (action!!) {
            ToolbarAction.SCROLL_TO_TOP -> {
                button.setOnClickListener(ToolbarButtonClickListener2(this, 0))
                button.setContentDescription("一番上までスクロール")
            }

            ToolbarAction.SCROLL_TO_BOTTOM -> {
                button.setOnClickListener(ToolbarButtonClickListener2(this, 1))
                button.setContentDescription("一番下までスクロール")
            }

            ToolbarAction.RELOAD -> {
                button.setOnClickListener(ToolbarButtonClickListener2(this, 2))
                button.setContentDescription("リロード")
            }

            ToolbarAction.OPEN_IN_BROWSER -> {
                button.setOnClickListener(ToolbarButtonClickListener2(this, 3))
                button.setContentDescription("ブラウザで開く")
            }

            ToolbarAction.EXIT_APP -> {
                button.setOnClickListener(ToolbarButtonClickListener2(this, 4))
                button.setContentDescription("終了")
            }

            ToolbarAction.TOGGLE_FOOTER_MENUBUTTONS -> {
                button.setOnClickListener(ToolbarButtonClickListener2(this, 5))
                button.setContentDescription("トップページ")
            }

            else -> {}
        }
        // Added whatever the action is, including one with no click listener, and it carries this
        // button's preference key.
        button.setOnLongClickListener(MenuLongClickListener(this, 0, key))
        // The icon comes from the resolved action, so a button always shows an icon even when the
        // branch above set no click listener.
        button.setImageDrawable(
            BodyTextConverter.getToolbarActionIcon(
                activity,
                action,
                color
            )
        )
    }

}
