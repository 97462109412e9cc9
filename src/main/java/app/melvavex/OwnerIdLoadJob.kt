/*
 * Returns the main user's objectId, or an empty string when none loads.
 */
package app.melvavex

suspend fun BabyInfoViewModel.ownerIdLoadJob(): String {
    return userRepository.loadMainUser()?.objectId ?: ""
}
