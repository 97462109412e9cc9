/*
 * Marks all loaded galleries deleted, then reloads the selected baby.
 */
package app.melvavex

suspend fun MelvaVexViewModel.deleteGalleries() {

    val list = galleries.value
    if (list != null) {
        galleryRepository.markAsDeleted(list)
        reloadSelectedBaby()
    }
}
