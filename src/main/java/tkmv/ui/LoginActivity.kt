/*
 * Shows the login screen. The theme comes from Theme before inflation. The login and
 * external-service buttons route clicks to LoginClickListener by index, and an info label's
 * visibility follows a stored flag. The options menu is inflated once and its icons are set in
 * onPrepareOptionsMenu. Selecting an item opens settings, an external password page, or AboutView;
 * any other item falls through to super.
 */
package tkmv.ui

import tkmv.R

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.handlers.LoginClickListener
import app.ui.handlers.LongClickHandler
import icon.IconType
import provider.IntentFactory
import jp.quasatro.util.MyContext
import jp.quasatro.util.TkUtil
import tkmv.model.Theme
import app.di.ServiceLocator
import tkmv.config.ConfigActivity
import app.tracking.MixiUtils
import app.keymap.IconLoader

/**
 * ログイン画面
 */
class LoginActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {

        // The theme must be chosen before super.onCreate so the inflated views use it.
        setTheme(Theme.getThemeResId())

        super.onCreate(savedInstanceState)

        setContentView(R.layout.login)

        findViewById<Button>(R.id.button_login).apply {
            setOnClickListener(LoginClickListener(this@LoginActivity, 0))
            // The login button uses click index 0 and long-click index 1; the other button uses
            // click index 1.
            setOnLongClickListener(LongClickHandler(this@LoginActivity, 1))
        }

        findViewById<Button>(R.id.button_mixi).apply {
            setOnClickListener(LoginClickListener(this@LoginActivity, 1))
        }

        findViewById<View>(R.id.login_initial_label).apply {
            // Reads "initial_login_done" from the private "TkViewer" preferences, defaulting to
            // false.
            val p = MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)

            if (p.getBoolean("initial_login_done", false)) {
                visibility = View.VISIBLE
            } else {
                // GONE also removes the label's layout space, unlike INVISIBLE.
                visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.app_info).apply {
            // Shows the version string followed by " / " and the package name.
            text = (TkUtil.getAppVersionString(applicationContext, R.string.app_name)
                    + " / " + packageName)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.option_menu_login, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // 未起動時オプションメニュー項目アイコンのセットアップ
        menu.findItem(R.id.menu_item_share).setIcon(
            if (Theme.isLightTheme()) R.drawable.share_button else R.drawable.share_button_dark
        )
        // 0xff1478ff exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps the same 32
        // bits, giving an opaque ARGB color as a negative Int.
        menu.findItem(R.id.menu_item_config).icon = IconLoader.getIcon(this, IconType.TOOLS, 32, 0xff1478ff.toInt())
        menu.findItem(R.id.menu_item_reset_password).icon = IconLoader.getIcon(this, IconType.MAIL, 32, 0xff1478ff.toInt())
        menu.findItem(R.id.menu_item_about).icon = IconLoader.getIcon(this, IconType.INFO, 32, 0xff7bb026.toInt())
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // 設定
        if (id == R.id.menu_item_config) {
            MixiUtils.logSelectItemEvent("/config/detail")

            // The result is discarded, but the cast still throws ClassCastException if the locator
            // returns something that is not an IntentFactory.
            ServiceLocator.getIntentFactory(this) as IntentFactory
            val intent = Intent(this, ConfigActivity::class.java)
            // Tells ConfigActivity it was opened from the login screen.
            intent.putExtra("FROM_LOGIN_ACTIVITY", true)
            startActivity(intent)

            return true
        }

        // パスワードリマインダ
        if (id == R.id.menu_item_reset_password) {
            // Hands the password page to whichever app handles ACTION_VIEW for web URLs.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://mixi.jp/remind_password.pl")))
            return true
        }

        if (id == R.id.menu_item_about) {
            MixiUtils.logSelectItemEvent("/about")

            startActivity(Intent(this, AboutView::class.java))
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
