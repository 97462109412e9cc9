/*
 * Handles a care plan link delivered as an ACTION_VIEW intent. It pulls token, cameraId and planNo
 * out of the link text, then, in a lifecycle coroutine, loads the main user and sends the user to
 * the start page when there is none. Otherwise it verifies the user's email with the token when
 * needed, fetches the camera and, only if the user owns it and it is bound, builds a back stack
 * ending on CarePageActivity. Every branch of the coroutine finishes this activity, and the
 * companion helpers reach the view model through getAppLinkViewModel.
 */
package com.teltavio.lollipop.purchase

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.camerasettings.plans.CarePageAppLinkViewModel
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.Response
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.data.EmailVerificationResponse
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.ui.activity.StartPageActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class CarePageAppLinkActivity : AppCompatActivity() {
    private val viewModel: CarePageAppLinkViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val action = this.intent.action
        var uri = this.intent.data?.toString()
        // Intents that are not ACTION_VIEW, or that carry no data, leave onCreate having started
        // nothing.
        if (Intent.ACTION_VIEW == action && uri != null) {
            // These are substring tests on the whole URI, so a key name appearing anywhere in the
            // text passes.
            var hasToken = uri.contains("token")
            var hasCameraId = uri.contains("cameraId")
            var hasPlanNo = uri.contains("planNo")
            if (!hasToken || !hasCameraId || !hasPlanNo) {
                finish()
                return
            }

            // Takes the text after the first "key=" up to the next "&", raw and undecoded; for
            // "...?token=abc&cameraId=c1&planNo=p2" this gives "abc", "c1" and "p2", and a key
            // with no "=" after it gives "".
            val tokenStr = uri.split("token=")
            val token = if (tokenStr.size >= 2) tokenStr[1].substringBefore("&") else ""

            val cameraIdStr = uri.split("cameraId=")
            val cameraId = if (cameraIdStr.size >= 2) cameraIdStr[1].substringBefore("&") else ""

            val planNoStr = uri.split("planNo=")
            val planNo = if (planNoStr.size >= 2) planNoStr[1].substringBefore("&") else ""

            // Tied to the activity lifecycle, so the work is cancelled if the activity is
            // destroyed first.
            lifecycleScope.launch{
                val mainUser = getAppLinkViewModel(this@CarePageAppLinkActivity).loadMainUser()
                if (mainUser == null) {
                    startActivity(StartPageActivity.launcher.createIntent(this@CarePageAppLinkActivity))
                    finish()
                    return@launch
                }
                mainUser.email
                // Any exception from verification, the camera fetch or the ownership check is
                // logged and shown, then closes this activity.
                try {
                    // if it is not verified, verify it before the ownership check
                    verifyEmailAndContinue(this@CarePageAppLinkActivity,mainUser, token)
                    // launch care plan page if passed ownership check
                    val camera = getAppLinkViewModel(this@CarePageAppLinkActivity).apiService.fetchCameraFromParse(cameraId)
                    // Both ownership and a bound camera are required; if either fails, the
                    // activity just finishes without opening the care page.
                    val b = getAppLinkViewModel(this@CarePageAppLinkActivity).isCameraOwner(camera, mainUser)
                    if (b && camera.isBound) {
                        launchCarePage(this@CarePageAppLinkActivity, cameraId, planNo)
                    }
                    finish()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Toast.makeText(this@CarePageAppLinkActivity, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

        }
    }

    companion object {

        /**
         * Acts only for unverified users; a failed response or an unverified result is logged and
         * shown but returns normally, so the caller still goes on to the ownership check, while
         * thrown exceptions reach the caller's catch.
         */
        private suspend fun verifyEmailAndContinue(
            context: CarePageAppLinkActivity,
            mainUser: ParsePrimaryUser,
            token: String,
        ) {
            // when user is not verified, app will verify user
            if (!mainUser.isEmailVerified) {
                val apiResponse: Response<*> =
                    getAppLinkViewModel(context).verifyEmail(token)
                if (apiResponse.isSuccessful) {
                    // The cast fails on a null body or another type, and the resulting exception
                    // is handled by onCreate's catch.
                    val response = apiResponse.body() as EmailVerificationResponse
                    if (!response.result.emailVerified) {
                        // sth wrong
                        val code = response.code
                        val error = response.error
                        FirebaseCrashlytics.getInstance().log("verifyEmail unverified: $code $error")
                        Toast.makeText(context, "$code: $error", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    apiResponse.reportError()
                    apiResponse.showError(context)
                }
            }
        }

        private fun launchCarePage(
            context: CarePageAppLinkActivity,
            cameraId: String,
            planNo: String,
        ) {
            // fromPage becomes "CarePageAppLinkActivity", which CarePageActivity stores as its
            // source, and a non-empty planNo makes its entry source "edm".
            val carePageIntent = CarePageActivity.launcher.createIntent(
                    context,
                    cameraId = cameraId,
                    fromPage = context::class.java.simpleName,
                    planNo = planNo)

            // The stack is home, then MainActivity, then the care page; the clear-task flag on the
            // first intent replaces the existing task, so back from the care page leads to
            // MainActivity and then home.
            val stackBuilder = TaskStackBuilder.create(context)
            val homeIntent = Intent(context, HomePageActivity::class.java)
            homeIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            stackBuilder.addNextIntent(homeIntent)
            stackBuilder.addNextIntent(Intent(context, MainActivity::class.java))
            stackBuilder.addNextIntent(carePageIntent)
            stackBuilder.startActivities()
        }

        /**
         * Adds only a log line to Crashlytics, not a recorded exception; showError shows the same
         * code and message in a toast.
         */
        private fun Response<*>.reportError() =
            FirebaseCrashlytics.getInstance().log("verifyEmail failed: ${code()} ${message()}")

        private fun Response<*>.showError(context: CarePageAppLinkActivity) =
            Toast.makeText(context, "${code()}: ${message()}", Toast.LENGTH_SHORT).show()

        /**
         * Gives the static companion helpers access to the private view model of the activity
         * passed in.
         */
        fun getAppLinkViewModel(context: CarePageAppLinkActivity): CarePageAppLinkViewModel {
            return context.viewModel
        }
    }
}
