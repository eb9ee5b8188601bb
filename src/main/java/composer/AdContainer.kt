package composer

/**
 * What AlbumPhotoPicker was started for: a Mushroom (text plug-in) album pick, choosing an upload
 * album, or a Mushroom photo pick inside one album.
 */
enum class AdContainer {
    MushroomAlbum,
    AlbumSelect,
    MushroomAlbumPhoto,
}
