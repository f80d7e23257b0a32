package com.cymenex.financerag.data

import kotlinx.coroutines.flow.Flow

/**
 * Most calls suspend and return one result; uploadPdf and streamAnswer instead return a Flow so a
 * single request can emit many events, and logout is a plain function that does not suspend.
 */
interface FinanceApi {
    /** Sign in with the given credentials. */
    suspend fun login(username: String, password: String)

    /** All documents. */
    suspend fun documents(): List<Document>

    /** Upload a PDF; progress is emitted as [UploadEvent]s. */
    fun uploadPdf(fileName: String, bytes: ByteArray, source: String): Flow<UploadEvent>

    /** Delete a document. */
    suspend fun deleteDocument(fileName: String)

    /** Users this document is shared with. */
    suspend fun shares(fileName: String): List<String>

    /** Share a document with another user. */
    suspend fun share(fileName: String, email: String)

    /** Revoke an earlier share. */
    suspend fun unshare(fileName: String, email: String)

    /** The user's chats. */
    suspend fun chats(): List<ChatSummary>

    /** A chat's full details. */
    suspend fun chat(id: Long): ChatDetail

    /**
     * Stream an answer for [query], using [topN] retrieved chunks. Pass the current [chatId]
     * to continue an open conversation, or null to start a new one.
     */
    fun streamAnswer(query: String, topN: Int, chatId: Long?): Flow<StreamEvent>

    /** End the session. */
    fun logout()
}
