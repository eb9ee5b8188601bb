package app.core

/**
 * Two ids read from a content URL: the owner (or media) id and the content id (or post time).
 * Destructures as (ownerId, id).
 */
data class MixiIdPair(@JvmField var ownerId: Long, @JvmField var id: Long)
