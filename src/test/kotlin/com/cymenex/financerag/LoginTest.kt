/*
 * Tests startup with and without a stored token, the sign-in errors, the server dialog, and
 * logging out.
 */
package com.cymenex.financerag

import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginTest : AppTest() {
    /**
     * Replaces the text, so repeated sign-ins don't append to what is already there.
     */
    private fun signIn(password: String) {
        field("Username").performTextReplacement(ANN)
        field("Password").performTextReplacement(password)
        clickText("Sign in")
    }

    @Test
    fun startShowsLoginWithoutTokenAndChatWithOne() {
        // With no stored token the app opens on sign-in; after a sign-in, a new launch goes
        // straight to chat.
        val scenario = launch(user = null)
        waitForText("Sign in")
        scenario.close()
        launch()
        waitForText(PLACEHOLDER)
    }

    @Test
    fun loginShowsItsErrorsThenLandsOnChat() {
        launch(user = null)
        // Tapping with both fields empty shows the error without calling the server.
        clickText("Sign in")
        waitForText("Enter your username and password.")
        signIn("wrong")
        waitForText("Incorrect username or password")
        signIn("secret")
        waitForText(PLACEHOLDER)
    }

    @Test
    fun serverDialogChecksSavesAndResets() {
        val address = app.server.url.value
        launch(user = null)
        click("Server")
        // Saving an empty address resets the setting to the app's default.
        field("Server address").performTextReplacement("")
        clickText("Save")
        assertEquals("https://finance.example", app.server.url.value)
        click("Server")
        // An invalid address shows the error, and Cancel leaves the setting as it was.
        field("Server address").performTextInput("not a url")
        clickText("Save")
        waitForText(app.getString(R.string.server_invalid))
        clickText("Cancel")
        assertEquals("https://finance.example", app.server.url.value)
        click("Server")
        // Points the setting back at the test server before signing in.
        field("Server address").performTextInput(address)
        clickText("Save")
        signIn("secret")
        waitForText(PLACEHOLDER)
    }

    @Test
    fun logoutReturnsToLoginAndTheNextLoginLandsOnChat() {
        launch()
        click("Chats")
        // Logging out from the drawer returns to sign-in.
        clickText("Log out")
        waitForText("Sign in")
        signIn("secret")
        waitForText(PLACEHOLDER)
    }
}
