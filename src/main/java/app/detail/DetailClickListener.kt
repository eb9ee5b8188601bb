/*
 * Handles clicks on the detail screen by action code: 0 closes the in-page search bar, 1 navigates
 * back or finishes, and any other value triggers the reload menu item, but only when an options
 * menu exists.
 */
package app.detail

import tkmv.R

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import tkmv.ui.DetailActivity

class DetailClickListener(
    val activity: DetailActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // 検索パネルを非表示にする
                val webView = activity.binding.webView
                // Find highlights are cleared before the bar is hidden, so no matches stay marked
                // on the page.
                webView.clearMatches()

                val searchLayout = activity.binding.searchBar.searchArea
                searchLayout.visibility = View.GONE

                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The soft keyboard is dismissed using the window token of the view that was
                // clicked.
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            1 -> activity.goBackOrFinish()
            else ->
                activity.optionsMenu?.performIdentifierAction(R.id.detail_menu_reload_and_page, 0)
        }
    }
}
