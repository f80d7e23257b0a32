/*
 * Base for the UI and data tests. Before each test it installs the keystore stub, starts a fresh
 * FinanceServer on a free port with two users, and points the app's server setting at it; after
 * each test it closes any launched activity and stops the server. Its helpers wait for semantic
 * nodes, click by description or by text, and build small PDFs with PDFBox.
 */
package com.cymenex.financerag

import AndroidKeyStoreStub
import FinanceServer
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app on Robolectric, pointed through its server setting at a fresh stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule, because ActivityScenario launches the activity, not the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The Robolectric application, cast to FinanceRagApp; its api, tokens and server setting are
     * what the tests drive.
     */
    val app: FinanceRagApp get() = ApplicationProvider.getApplicationContext()
    lateinit var server: HttpServer
    /**
     * Kept so that stop can close it; only the last launched scenario is held.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startServer() {
        // Installed before any app call, so the token store has a keystore to use.
        AndroidKeyStoreStub.install()
        // Port 0 lets the system pick a free port; both users have the password "secret".
        server = FinanceServer.start(0, "$ANN:secret", "$BOB:secret")
        app.server.set("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() {
        scenario?.close()
        server.stop(0)
    }

    /** Starts MainActivity as the launcher does, signed in as [user] when one is given. */
    fun launch(user: String? = ANN): ActivityScenario<MainActivity> {
        // Signs in through the api first, so the activity starts with a token already stored.
        if (user != null) runBlocking { app.api.login(user, "secret") }
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }

    fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /**
     * Only editable nodes have a set-text action, so this finds a text field by its label.
     */
    fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    /**
     * Waits for the node before clicking, since screens fill in after network calls.
     */
    fun click(description: String) = hasContentDescription(description).let { waitFor(it); compose.onNode(it).performClick() }

    fun clickText(text: String) = hasText(text).let { waitFor(it); compose.onNode(it).performClick() }

    /** A one-page PDF holding [lines]. */
    fun pdf(vararg lines: String): ByteArray = PDDocument().use { doc ->
        val page = PDPage().also(doc::addPage)
        PDPageContentStream(doc, page).use { text ->
            text.beginText()
            text.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
            // Starts 50 points from the left and 700 up; each line then moves 16 points down.
            text.newLineAtOffset(50f, 700f)
            lines.forEach { text.showText(it); text.newLineAtOffset(0f, -16f) }
            text.endText()
        }
        ByteArrayOutputStream().also(doc::save).toByteArray()
    }

    companion object {
        /**
         * The chat input's placeholder; tests wait for it as the sign that the chat screen is
         * showing.
         */
        const val PLACEHOLDER = "Ask about your documents…"
        const val ANN = "ann@example.com"
        const val BOB = "bob@example.com"
    }
}
