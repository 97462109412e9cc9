/*
 * Starts the four view-model refreshes and the sleep data load as children of the caller's scope.
 * It then suspends in awaitAll until they finish and returns their results.
 */
package app.cameraview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * The five refreshes run at once; results keep list order.
 */
internal suspend fun CoroutineScope.refreshAllTasks(viewModel: CameraViewModel) = listOf(
    async {
        viewModel.refreshTaskOne()
    },
    async {
        viewModel.refreshTaskTwo()
    },
    async {
        viewModel.refreshTaskThree()
    },
    async {
        viewModel.refreshTaskFour()
    },
    async {
        viewModel.sleepDataCoroutine(viewModel.app)
    }
).awaitAll()
