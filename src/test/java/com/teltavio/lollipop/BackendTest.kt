package com.teltavio.lollipop

import android.os.Looper
import apiresult.ApiResult
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.manager.loginV2Coroutine
import app.result.Result3
import com.teltavio.lollipop.data.CreateBabyRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-up, log-in and the baby records through the app's own API classes, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /** Runs the app's suspend calls off the main thread while the test keeps the main looper going. */
    private fun <T> onBackground(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    @Test
    fun signUpLogInAndCreateABaby() = onBackground {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "parent${System.nanoTime()}@example.com"
        val signup = users.signup(email, email, "secret123", "Parent")
        assertTrue("sign-up: $signup", signup is Result3.Success)

        val api = GlobalContext.get().get<ServerApi>()
        val owner = users.currentUser!!.objectId
        val created = api.createBaby(CreateBabyRequest(owner, "2026-01-02", "", 1, "Mia", "", ""))
        assertTrue("create: $created", created is ApiResult.Success)
        val babies = api.getBabies() as ApiResult.Success
        assertEquals(listOf("Mia"), babies.data.results.map { it.babyName })

        assertTrue(users.loginV2Coroutine(email, "secret123") is Result3.Success)
        assertTrue(users.loginV2Coroutine(email, "wrong-password") is Result3.Failure)
    }
}
