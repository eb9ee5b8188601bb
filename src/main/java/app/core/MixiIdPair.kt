package app.core

/**
 * Two ids taken from a site URL: the owner (or media) id and the content id (or post time).
 */
data class MixiIdPair(var ownerId: Long, var id: Long)
