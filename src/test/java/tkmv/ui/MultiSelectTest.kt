/*
 * Runs MultiSelectActivity under Robolectric with two diary items preloaded into its static
 * selectedItems list. It taps the second row, confirms through the dialog and checks that only
 * that row's URL comes back.
 */
package tkmv.ui

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tkmv.R
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem

@RunWith(RobolectricTestRunner::class)
class MultiSelectTest {
    /**
     * selectedItems is static, so it is emptied after each test. The global Koin context is
     * stopped so the next test starts without one.
     */
    @After fun tearDown() {
        MultiSelectActivity.selectedItems.clear()
        GlobalContext.stopKoin()
    }

    @Test fun tappedRowsComeBackAsSelectedUrls() {
        for (n in 1..2) {
            MultiSelectActivity.selectedItems.add(ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "日記$n", "https://mixi.jp/view_diary.pl?id=500$n&owner_id=1002", 0))
        }
        val activity = Robolectric.buildActivity(MultiSelectActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.selected_list_view)
        // Laying the list out by hand in a 480 by 2000 box gives both rows child views, so
        // getChildAt(1) is the second item.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        list.getChildAt(1).performClick()
        activity.findViewById<android.view.View>(R.id.button_confirm).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        // -1 is Activity.RESULT_OK. The array must hold the id=5002 URL alone, so the untapped
        // first row is left out.
        assertEquals(-1, shadowOf(activity).resultCode)
        assertArrayEquals(arrayOf("https://mixi.jp/view_diary.pl?id=5002&owner_id=1002"),
            shadowOf(activity).resultIntent.getStringArrayExtra("SELECTED_URL_LIST"))
    }
}
