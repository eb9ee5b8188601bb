/*
 * Sets up the four custom toolbar buttons. For each button it reads a saved action code from the
 * default SharedPreferences and maps it to a ToolbarAction. It then installs a click listener, an
 * accessibility label, a tinted icon and a long-click listener. bindToolbarButtons supplies each
 * button's view, preference key and default action. bindToolbarButton does the per-button work
 * using the activity passed to it, not the field.
 */
package app.toppage

import tkmv.R

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.ImageButton
import androidx.preference.PreferenceManager
import app.text.BodyTextConverter
import app.activity.AppSettings
import app.activity.ToolbarAction
import jp.quasatro.util.MyContext

/**
 * ツールバーのボタンにリスナーをセットする.
 */
class ToolbarButtonBinder(val activity: Activity) {

    /**
     * 各ボタンにListenerをセット.
     * 長押し時に変更されるよう、長押しListenerもセット.
     */
    fun bindToolbarButton(
        activity: Activity,
        pref: SharedPreferences,
        button: ImageButton,
        buttonIconColor: Int,
        prefKey: String,
        defaultAction: ToolbarAction,
        actionHandler: ToolbarActionHandler
    ) {
        // When the key is absent, getInt returns the default action's value. For example, custom2
        // with nothing saved resolves to SCROLL_TO_BOTTOM.
        val configValue = pref.getInt(prefKey, defaultAction.value)
        // A stored value that matches no ToolbarAction gives null here. The next step then falls
        // back to SCROLL_TO_TOP, not to defaultAction, so custom4 with an unknown value scrolls to
        // top instead of reloading.
        val actionFromConfig = ToolbarAction.values().firstOrNull { it.value == configValue }

        // 各ボタンにListenerをセット.
        // 長押し時に変更されるよう、長押しListenerもセット.
        val toolbarAction = actionFromConfig ?: ToolbarAction.SCROLL_TO_TOP

        // Each branch builds a listener with the resolved action plus a fixed index from 0 to 7 in
        // branch order, and sets a matching label.
        when (toolbarAction) {
            ToolbarAction.SCROLL_TO_TOP -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        0
                    )
                )
                button.contentDescription ="一番上までスクロール"
            }
            ToolbarAction.SCROLL_TO_BOTTOM -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        1
                    )
                )
                button.contentDescription ="一番下までスクロール"
            }
            ToolbarAction.CREATE_CONTENT -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        2
                    )
                )
                button.contentDescription ="新規投稿"
            }
            ToolbarAction.RELOAD -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        3
                    )
                )
                button.contentDescription ="リロード"
            }
            ToolbarAction.OPEN_IN_BROWSER -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        4
                    )
                )
                button.contentDescription ="ブラウザで開く"
            }
            ToolbarAction.EXIT_APP -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        5
                    )
                )
                button.contentDescription ="終了"
            }
            ToolbarAction.TOGGLE_FOOTER_MENUBUTTONS -> {
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        6
                    )
                )
                button.contentDescription ="トップページ/ページ一覧"
            }
            else -> {
                // Covers any ToolbarAction not listed above. It gets index 7 and the scroll-to-top
                // label, while the icon below is still drawn for the actual action.
                button.setOnClickListener(
                    ToolbarButtonClickListener(
                        actionHandler,
                        toolbarAction,
                        7
                    )
                )
                button.contentDescription ="一番上までスクロール"
            }
        }
        // The long-click listener receives this binder and the same prefKey, so it is tied to this
        // button's preference entry.
        button.setOnLongClickListener(ToolbarButtonLongClickListener(activity, this, actionHandler, prefKey))

        // アイコンの色をセット.
        button.setImageDrawable(
            BodyTextConverter.getToolbarActionIcon(
                activity,
                toolbarAction,
                buttonIconColor
            )
        )
    }

    /**
     * ツールバーのボタンにリスナーをセット.
     */
    fun bindToolbarButtons(actionHandler: ToolbarActionHandler) {
        // The icon color is read once and shared by all four buttons.
        val buttonIconColor = AppSettings.getIconColor()
        val context = MyContext.getContext()
        // The preferences are fetched once, and each bindToolbarButton call reads its own key from
        // them.
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        // Each findViewById result is passed as an ImageButton, so the layout must contain all
        // four toolbar ids. The defaults run in order: scroll to top, scroll to bottom, create
        // content, reload.
        bindToolbarButton(activity, pref, activity.findViewById(R.id.toolbar_button_custom1), buttonIconColor, "MainViewToolbarCustom1Action", ToolbarAction.SCROLL_TO_TOP, actionHandler)
        bindToolbarButton(activity, pref, activity.findViewById(R.id.toolbar_button_custom2), buttonIconColor, "MainViewToolbarCustom2Action", ToolbarAction.SCROLL_TO_BOTTOM, actionHandler)
        bindToolbarButton(activity, pref, activity.findViewById(R.id.toolbar_button_custom3), buttonIconColor, "MainViewToolbarCustom3Action", ToolbarAction.CREATE_CONTENT, actionHandler)
        bindToolbarButton(activity, pref, activity.findViewById(R.id.toolbar_button_custom4), buttonIconColor, "MainViewToolbarCustom4Action", ToolbarAction.RELOAD, actionHandler)
    }
}
