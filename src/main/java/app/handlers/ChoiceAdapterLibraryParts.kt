// The parts of ChoiceAdapter.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import app.tracking.MixiUtils
import app.ui.handlers.ShortcutItem
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertController.RecycleListView

class ChoiceAdapter : ArrayAdapter<Any?> {
    constructor(dialogParams: SettingsFragment?, context: Context, resource: Int, items: Array<CharSequence>, listView: RecycleListView?) : super(context, resource, android.R.id.text1, items) {
        mActionKind = KIND_MULTI_CHOICE
        mTemp = dialogParams
        mObj = listView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mActionKind) {
            KIND_MULTI_CHOICE -> {
                val view = super.getView(position, convertView, parent)
                val checkedItems = (this.mTemp as SettingsFragment).checkedItems
                // Rows are only ever marked checked here, never unchecked. A null checkedItems
                // array leaves all rows unchecked.
                if (checkedItems != null && checkedItems[position]) {
                    (mObj as RecycleListView).setItemChecked(position, true)
                }
                view
            }
        }
    }

    companion object {
        private const val KIND_MULTI_CHOICE = 0
    }
}
