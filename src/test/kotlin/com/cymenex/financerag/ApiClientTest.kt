package com.cymenex.financerag

import com.cymenex.financerag.data.ChatSummary
import com.cymenex.financerag.data.Document
import com.cymenex.financerag.data.KeystoreTokenStore
import com.cymenex.financerag.data.ServerSettings
import com.cymenex.financerag.data.StreamEvent
import com.cymenex.financerag.data.UploadEvent
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiClientTest : AppTest() {
    private val api get() = app.api

    private fun failure(call: suspend () -> Unit) = runCatching { runBlocking { call() } }.exceptionOrNull()?.message

    @Test
    fun refusedLoginAndWrongTokenFailWithMessage() {
        assertEquals("Incorrect username or password", failure { api.login(ANN, "wrong") })
        app.tokens.save("forged")
        assertEquals("Please sign in", failure { api.documents() })
    }

    @Test
    fun uploadThenDelete() = runBlocking {
        val events = upload()
        assertTrue(events.first() is UploadEvent.Progress)
        assertEquals(UploadEvent.Done(REPORT), events.last())
        assertEquals(listOf(REPORT), api.documents())
        api.deleteDocument("q3.pdf")
        assertEquals(emptyList<Document>(), api.documents())
    }

    @Test
    fun shareThenUnshare() = runBlocking {
        upload()
        api.share("q3.pdf", BOB)
        assertEquals(listOf(BOB), api.shares("q3.pdf"))
        api.login(BOB, "secret")
        assertEquals(listOf(REPORT.copy(isOwner = false)), api.documents())
        api.login(ANN, "secret")
        api.unshare("q3.pdf", BOB)
        assertEquals(emptyList<String>(), api.shares("q3.pdf"))
    }

    @Test
    fun answerStreamsWithSourcesAndContinuesItsChat() = runBlocking {
        upload()
        val first = api.streamAnswer("How did revenue grow?", 3, null).toList()
        val chatId = (first.first() as StreamEvent.Chat).chatId
        assertTrue(first.filterIsInstance<StreamEvent.Token>().joinToString("") { it.text }.contains("twelve percent"))
        assertEquals(listOf("q3.pdf"), first.filterIsInstance<StreamEvent.Sources>().single().sources.map { it.fileName })
        assertEquals(StreamEvent.Chat(chatId), api.streamAnswer("And the revenue outlook?", 3, chatId).toList().first())
        assertEquals(4, api.chat(chatId).messages.size)
        assertEquals(listOf(ChatSummary(chatId, "How did revenue grow?")), api.chats())
    }

    @Test
    fun addressAndTokenRules() {
        val address = app.server.url.value
        assertFalse(app.server.set("not a url"))
        assertEquals(address, ServerSettings(app, "https://finance.example", false).url.value)
        app.tokens.save("token")
        assertEquals("token", KeystoreTokenStore(app).load())
        api.logout()
        assertNull(app.tokens.load())
    }

    private suspend fun upload(): List<UploadEvent> {
        api.login(ANN, "secret")
        return api.uploadPdf("q3.pdf", pdf("Revenue grew by twelve percent this quarter."), "Q3 report").toList()
    }

    private companion object {
        val REPORT = Document("q3.pdf", "Q3 report", 1, true)
    }
}
