/*
 * Launch screen that reads the stored current user, waits a fixed time, and then routes. A user
 * with both an objectId and a sessionToken starts HomePageActivity and finishes this activity; any
 * other user moves on to the home page fragment.
 */
package com.teltavio.lollipop.ui.fragment.startpage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.manager.ParsePrimaryUserManager
import app.media.EdgeToEdgeWindow
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.databinding.FragmentSplashBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

class SplashFragment : Fragment() {
    private val userRepository: ParsePrimaryUserManager by inject()
    /**
     * Emptied in onDestroyView.
     */
    internal val cachedResults = linkedMapOf<String, Any>()

    private val tag = "SplashFragment"
    /**
     * Time in milliseconds the splash stays up after the user lookup.
     */
    private val splashDelayMillis = 1000L

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EdgeToEdgeWindow.configure(requireActivity().window, true)
        return FragmentSplashBinding.inflate(inflater, container, false).root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cachedResults.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            val user = userRepository.getCurrentUserFromDB()

            // Add artificial delay to show splash screen
            withContext(Dispatchers.IO) {
                // delay suspends without blocking a thread, so the IO dispatcher switch does not
                // change the wait; the coroutine resumes on the main dispatcher for navigation.
                delay(splashDelayMillis)
            }

            // Determine next navigation action based on user state
            if (user == null || user.objectId.isEmpty() || user.sessionToken.isEmpty()) {
                findNavController().navigate(R.id.action_splashFragment_to_homePageFragment)
            } else {
                startActivity(
                    HomePageActivity.launcher.createIntent(
                        requireContext()
                    )
                )
                // Finishing the hosting activity takes the splash off the back stack.
                requireActivity().finish()
            }
        }
    }
}
