/*
 * Tests the documents screen end to end, reached through the drawer. Files are uploaded either
 * through the api or through the picker, with Robolectric handing back a temp file as the picker's
 * result. The tests cover the empty, list and error cards, the upload card, the size limit, delete
 * with confirmation, and adding and removing a share.
 */
package com.cymenex.financerag

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DocumentsTest : AppTest() {
    /**
     * Signs in as ann and collects the whole upload stream, so q3.pdf is stored before the screen
     * opens.
     */
    private fun upload() = runBlocking {
        app.api.login(ANN, "secret")
        app.api.uploadPdf("q3.pdf", pdf("Costs fell."), "Q3").toList()
    }

    private fun openDocuments(): ActivityScenario<MainActivity> = launch().also {
        click("Chats")
        clickText("Documents")
    }

    /**
     * Waits until no node shows the text.
     */
    private fun gone(text: String) = compose.waitUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /** Picks [file] in the PDF picker, answering as the system's document picker would. */
    private fun pick(scenario: ActivityScenario<MainActivity>, file: File) {
        click("Upload PDF")
        scenario.onActivity {
            // The shadow captures the picker launch without starting anything, and receiveResult
            // answers it with the file's uri.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The source field and Save appear once a file has been picked.
        field("Source").performTextInput("Q3")
        clickText("Save")
    }

    @Test
    fun listShowsTheEmptyCardThenDocumentsThenTheErrorCard() {
        openDocuments()
        waitForText("No documents yet.")
        upload()
        // Leaving and reopening loads the list again, since it was empty at first open.
        click("Back")
        click("Chats")
        clickText("Documents")
        waitForText("Q3 · 1 chunks · yours")
        // With the server stopped, the next load fails with a connection error.
        server.stop(0)
        click("Back")
        click("Chats")
        clickText("Documents")
        waitForText("Failed to connect", substring = true)
    }

    @Test
    fun pickedPdfUploadsWithItsCardAndShowsInTheList() {
        val file = File.createTempFile("report", ".pdf").apply { writeBytes(pdf("Revenue grew.", "Costs fell.")) }
        pick(openDocuments(), file)
        waitForText("Uploaded")
        waitForText("Q3 · 1 chunks · yours")
        clickText("Dismiss")
        gone("Uploaded")
    }

    @Test
    fun fileOverFiftyMegabytesShowsTheError() {
        // setLength makes a 53,477,376-byte file without writing it, over readPdf's
        // 52,428,800-byte cap.
        val file = File.createTempFile("huge", ".pdf").apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(51L shl 20) } }
        pick(openDocuments(), file)
        waitForText("That file could not be read, or is larger than 50 MB.")
    }

    @Test
    fun deleteAsksFirstThenRemovesTheDocument() {
        upload()
        openDocuments()
        click("Delete q3.pdf")
        // Cancel keeps the document; only the second, confirmed delete removes it.
        clickText("Cancel")
        click("Delete q3.pdf")
        clickText("Delete")
        gone("q3.pdf")
        // The server confirms that nothing is left.
        assertEquals(0, runBlocking { app.api.documents() }.size)
    }

    @Test
    fun sharesSheetAddsAndRemovesAnEmail() {
        upload()
        openDocuments()
        click("Share q3.pdf")
        field("Email").performTextInput(BOB)
        clickText("Add")
        waitForText(BOB)
        // Signed in as bob, the shared file is listed but not as his own; ann signs back in before
        // removing him.
        runBlocking { app.api.login(BOB, "secret") }
        assertEquals(false, runBlocking { app.api.documents() }.single().isOwner)
        runBlocking { app.api.login(ANN, "secret") }
        click("Remove $BOB")
        gone(BOB)
    }
}
