/*
 * Holds a page's display name and URL as a mutable pair.
 */
package tkmv.parser.data

data class PageInfo(
    var name: String,
    var url: String
)
