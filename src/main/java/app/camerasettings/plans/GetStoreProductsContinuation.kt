package app.camerasettings.plans

class GetStoreProductsContinuation(
    private val viewModel: CarePageViewModel
) {
    private var result: Any? = null

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        return viewModel.getStoreProducts(this)
    }
}
