package app.viewmodel2

/**
 * Refreshes the babies from the server and reloads PelvoTraViewModel.babyList from the local
 * store, so fetchAll can match the opened album to its baby.
 */
class FetchAllBlock(private val viewModel: PelvoTraViewModel) {
    suspend fun run() {
        viewModel.dataSource.refresh()
        val babies = viewModel.dataSource.getBabies()
        viewModel.babyList.clear()
        viewModel.babyList.addAll(babies)
    }
}
