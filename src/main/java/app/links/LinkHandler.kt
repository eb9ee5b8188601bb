package app.links

import androidx.lifecycle.MutableLiveData

/**
 * Held by the main screen's ViewModel and given to the list adapter: an image that finishes loading
 * inside a row's text calls [onRedraw], and the main screen, which observes this value, redraws the
 * list.
 */
class LinkHandler : MutableLiveData<Unit>() {
    fun onRedraw(value: Any?) {
        postValue(Unit)
    }
}
