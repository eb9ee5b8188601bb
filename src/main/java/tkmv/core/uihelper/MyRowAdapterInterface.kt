package tkmv.core.uihelper

import tkmv.model.ListItem

/**
 * A list adapter whose rows are the given items (a row position indexes [items]).
 */
interface MyRowAdapterInterface {
    val items: ArrayList<ListItem>
}
