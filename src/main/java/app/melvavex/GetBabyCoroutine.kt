/*
 * Fetches one baby by id straight from the repository, passing its nullable result through.
 */
package app.melvavex

import com.teltavio.lollipop.data.Baby

suspend fun BabyInfoViewModel.getBabyCoroutine(babyId: String): Baby? {
    return babyRepository.getBaby(babyId)
}
