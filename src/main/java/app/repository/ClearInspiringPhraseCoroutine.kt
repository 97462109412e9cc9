/*
 * Clears the inspiring phrases through the DAO's clear call.
 */
package app.repository

internal suspend fun FamilyCompanionRepository.clearInspiringPhrase() {
    inspiringPhraseDao.clear()
}
