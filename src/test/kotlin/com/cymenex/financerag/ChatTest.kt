/*
 * Drives the chat screen end to end against the test server, where ann already has one uploaded
 * report of two sentences. ask types a question, taps Send and waits for one more "[1]" source
 * marker, so an answer counts as done once its source number appears. The tests cover streaming
 * answers with sources, the drawer and new chat, reading aloud through Robolectric's TextToSpeech
 * shadow, and voice input through its SpeechRecognizer shadow.
 */
package com.cymenex.financerag

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

class ChatTest : AppTest() {
    @Before
    fun uploadReport() {
        // toList collects the whole upload stream, so the report is stored before any test starts.
        runBlocking {
            app.api.login(ANN, "secret")
            app.api.uploadPdf("q3.pdf", pdf("Revenue grew by twelve percent.", "Costs fell."), "Q3").toList()
        }
    }

    /**
     * Counts the source markers on screen, as the measure of answers shown.
     */
    private fun answers() = compose.onAllNodes(hasText("[1]")).fetchSemanticsNodes().size

    private fun ask(question: String) {
        val before = answers()
        // Replaces rather than appends, so leftover draft text doesn't join the question.
        compose.onNode(hasSetTextAction()).performTextReplacement(question)
        click("Send")
        compose.waitUntil(10_000) { answers() > before }
    }

    @Test
    fun answerStreamsWithSourcesAndLaterQuestionsContinueTheChat() {
        launch()
        // A blank draft must leave Send disabled.
        compose.onNode(hasSetTextAction()).performTextReplacement("  ")
        compose.onNode(hasContentDescription("Send")).assertIsNotEnabled()
        ask("How did revenue grow?")
        waitForText("twelve percent", substring = true)
        ask("Did costs fall?")
        // The question, and the chat's title in the top bar and in the drawer.
        compose.waitUntil { compose.onAllNodes(hasText("How did revenue grow?")).fetchSemanticsNodes().size == 3 }
        // Both questions went into one chat, so the server holds exactly one.
        val chat = runBlocking { app.api.chats() }.single()
        // Two questions and two answers make four messages.
        compose.waitUntil { runBlocking { app.api.chat(chat.id) }.messages.size == 4 }
    }

    @Test
    fun sourceNumberOpensItsText() {
        launch()
        ask("How did revenue grow?")
        clickText("[1]")
        // The source sheet names its number, file and page; its text joins the two PDF lines with
        // a space.
        waitForText("[1] q3.pdf, page 1")
        waitForText("Revenue grew by twelve percent. Costs fell.")
    }

    @Test
    fun drawerOpensAnEarlierChatAndNewChatEmptiesTheScreen() {
        // Asked through the api before launch, so the drawer already lists that chat.
        runBlocking { app.api.streamAnswer("Did costs fall?", 3, null).toList() }
        launch()
        click("Chats")
        clickText("Did costs fall?")
        waitForText("From your documents", substring = true)
        click("New chat")
        // A new chat clears the answer from the screen.
        compose.waitUntil { compose.onAllNodes(hasText("From your documents", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun answersAreReadAloudOnlyWhileReadAloudIsOn() {
        launch()
        ask("Did costs fall?")
        // The last TextToSpeech created, taken once the app is running.
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Read aloud is off by default, so nothing has been spoken after the first answer.
        assertNull(speech.lastSpokenText)
        click("Read answers aloud")
        ask("How did revenue grow?")
        compose.waitUntil { speech.lastSpokenText != null }
    }

    @Test
    fun heardWordsFillTheDraftAndAnErrorShowsAsThePlaceholder() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        launch()
        click("Speak")
        waitForText("Listening…")
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // ERROR_NO_MATCH is code 7, which the placeholder text shows.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        waitForText("Didn't catch that (error 7)")
        // The recognizer is reused on the second start, so the shadow taken earlier still receives
        // the results.
        click("Speak")
        recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("costs")) })
        waitForText("costs")
    }
}
