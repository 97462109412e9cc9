/*
 * Exercises the account and baby-record paths with no UI: one background body signs up, creates a
 * baby through the repository, reads it back, renames it and writes it back, then logs in with the
 * right password and with a wrong one. Each step needs the one before it. The baby is created for
 * the signed-up user's objectId, and every read follows a refresh().
 */
package com.teltavio.lollipop

import apiresult.ApiResult
import app.manager.ParsePrimaryUserManager
import app.manager.loginV2Coroutine
import app.repository.BabyRepository
import app.result.Result3
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Sign-up, log-in and the baby records through the app's own manager and repository, against stubs/server. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun signUpLogInAndCreateABaby() = onBackground {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "parent${System.nanoTime()}@example.com"
        val signup = users.signup(email, email, "secret123", "Parent")
        assertTrue("sign-up: $signup", signup is Result3.Success)

        // The baby records: a cloud function writes one, the class is read into Room and written back.
        val babies = GlobalContext.get().get<BabyRepository>()
        // currentUser is expected to be set by the sign-up above; the !! fails the test here if it
        // is not.
        val owner = users.currentUser!!.objectId
        assertTrue(babies.createBaby(owner, "2026-01-02", "", 1, "Mia", "", "") is ApiResult.Success)
        babies.refresh()
        val stored = babies.getBabies().single()
        assertEquals("Mia", stored.babyName)
        // The stored entity is changed in place and passed to updateBaby. The refresh that follows
        // then shows the new name came back from the backend, not from this object.
        stored.babyName = "Mia Rose"
        assertTrue(babies.updateBaby(stored) is ApiResult.Success)
        babies.refresh()
        assertEquals("Mia Rose", babies.getBabies().single().babyName)

        assertTrue(users.loginV2Coroutine(email, "secret123") is Result3.Success)
        // The same account is checked both ways: the right password must give Success and a wrong
        // one Failure.
        assertTrue(users.loginV2Coroutine(email, "wrong-password") is Result3.Failure)
    }
}
