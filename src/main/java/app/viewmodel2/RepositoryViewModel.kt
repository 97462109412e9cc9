/*
 * Holds a WellKnownTagRepository as a ViewModel-scoped property and has no other behavior.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import app.repository.WellKnownTagRepository

class RepositoryViewModel(val repo: WellKnownTagRepository) : ViewModel() {

}
