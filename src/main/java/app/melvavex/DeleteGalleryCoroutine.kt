/*
 * Marks one gallery deleted, reloads the selected baby, then clears the selected gallery.
 */
package app.melvavex

import com.teltavio.lollipop.data.MelvaVex

@Suppress("FunctionName")
suspend fun MelvaVexViewModel.deleteGallery(g: MelvaVex) {
    galleryRepository.markAsDeleted(listOf(g))
    reloadSelectedBaby()
    selectedGallery.value = null
}
