/*
 * Reacts to privacy spinner selections on the diary, album and voice compose screens, choosing the
 * branch by mode and casting host to the matching activity. Each branch ignores the first
 * selection event it receives by clearing firstEvent, and acts only on later events. Diary and
 * voice also skip events while the activity's enabled flag is false. Otherwise they open group
 * selection for the "グループ" entry, or store the chosen TextTag's tag as the saved privacy setting
 * and refresh the group button. Album only opens the access key dialog when "合言葉にして公開" is chosen.
 */
package app.compose

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import app.activity.AppSettings
import jp.quasatro.util.MyLog
import tkmv.compose.ComposeActivityForDiary
import tkmv.compose.ComposeActivityForNewAlbum
import tkmv.compose.ComposeActivityForVoice
import tkmv.model.TextTag

class SpinnerSelectionListener(
    @JvmField val host: BasePostActivity,
    @JvmField val mode: Int  // 0 = Diary, 1 = Album, else = Voice
) : AdapterView.OnItemSelectedListener {

    /**
     * Starts true so the first onItemSelected call is skipped. It is never set back, so only one
     * event per listener instance is ignored.
     */
    private var firstEvent = true

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                // Diary
                if (firstEvent) {
                    firstEvent = false
                    MyLog.d("onItemSelected, through by first event.")
                } else {
                    // The cast throws ClassCastException if host is not a diary activity, so mode
                    // must match the host's type.
                    val diaryActivity = host as ComposeActivityForDiary

                    if (!diaryActivity.enabled) {
                        MyLog.d("onItemSelected, through by flag.")
                    } else {
                        val spinner = parent as Spinner
                        val selected = spinner.selectedItem as String

                        // The label is checked before the index, so the group entry never saves a
                        // privacy value.
                        if (selected == "グループ") {
                            diaryActivity.selectGroup()

                        } else if (position >= 0 && position < diaryActivity.spinnerItems.size) {
                            //
                            // 通常選択
                            //
                            val textTag = diaryActivity.spinnerItems.get(position) as TextTag
                            val privacy = textTag.tag

                            // Only the tag string is persisted. For example, position 2 stores
                            // spinnerItems[2].tag.
                            AppSettings.setDiaryPrivacyVisibility(privacy)

                            diaryActivity.updateGroupButton()
                        }
                    }
                }
            }

            1 -> {
                // Album
                if (firstEvent) {
                    firstEvent = false
                    MyLog.d("onItemSelected, through by first event.")
                } else {
                    val spinner = parent as Spinner
                    val selected = spinner.selectedItem as String

                    // No other album choice has any effect here.
                    if (selected == "合言葉にして公開") {
                        (host as ComposeActivityForNewAlbum).showAccessKeyDialog()
                    }
                }
            }

            else -> {
                // Voice
                if (firstEvent) {
                    firstEvent = false
                    MyLog.d("onItemSelected, through by first event.")
                } else {
                    val voiceActivity = host as ComposeActivityForVoice

                    if (!voiceActivity.enabled) {
                        MyLog.d("onItemSelected, through by flag.")
                    } else {
                        val spinner = parent as Spinner
                        val selected = spinner.selectedItem as String

                        if (selected == "グループ") {
                            voiceActivity.selectGroup()

                        } else if (position >= 0 && position < voiceActivity.spinnerItems.size) {
                            val textTag = voiceActivity.spinnerItems.get(position) as TextTag
                            val privacy = textTag.tag

                            AppSettings.setVoicePrivacyVisibility(privacy)

                            voiceActivity.updateGroupButtonVisibility()
                        }
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // no-op
    }
}
