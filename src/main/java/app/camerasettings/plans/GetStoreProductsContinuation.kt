/*
 * Keeps the value it is resumed with and returns whatever the view model's getProducts call
 * yields.
 */
package app.camerasettings.plans

class GetStoreProductsContinuation(
    private val viewModel: CarePageViewModel
) {
    private var result: Any? = null

    suspend fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return viewModel.getProducts()
    }
}
