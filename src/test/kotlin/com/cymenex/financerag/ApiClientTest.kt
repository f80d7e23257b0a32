/*
 * Checks the data layer's error messages and its rules for the server address and the token store,
 * against the test server.
 */
package com.cymenex.financerag

import com.cymenex.financerag.data.KeystoreTokenStore
import com.cymenex.financerag.data.ServerSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The data layer's rules; the screens' tests take its calls end to end. */
class ApiClientTest : AppTest() {
    /**
     * Runs a suspending call and gives the message of what it threw, or null when it succeeded.
     */
    private fun failure(call: suspend () -> Unit) = runCatching { runBlocking { call() } }.exceptionOrNull()?.message

    @Test
    fun refusedLoginAndWrongTokenFailWithMessage() {
        assertEquals("Incorrect username or password", failure { app.api.login(ANN, "wrong") })
        // A token the server didn't issue makes the next call fail with the sign-in message.
        app.tokens.save("forged")
        assertEquals("Please sign in", failure { app.api.documents() })
    }

    @Test
    fun addressAndTokenRules() {
        val address = app.server.url.value
        // An invalid address is refused and leaves the setting unchanged.
        assertFalse(app.server.set("not a url"))
        // A second ServerSettings over the same app reads the saved address, not the default it
        // was given.
        assertEquals(address, ServerSettings(app, "https://finance.example", false).url.value)
        app.tokens.save("token")
        // A new KeystoreTokenStore reads back what the app's store saved.
        assertEquals("token", KeystoreTokenStore(app).load())
        app.api.logout()
        // logout clears the stored token.
        assertNull(app.tokens.load())
    }
}
