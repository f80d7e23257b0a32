package com.cymenex.financerag.data

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink

/**
 * [FinanceApi] over HTTP; the wire protocol is written at the top of stubs/FinanceServer.java.
 * Every call reads [baseUrl] afresh and, but for login, sends the stored token.
 */
class ApiClient(private val baseUrl: () -> String, private val tokens: KeystoreTokenStore) : FinanceApi {
    private val http = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }

    private fun request(vararg path: String): Request.Builder {
        val url = baseUrl().toHttpUrl().newBuilder()
        path.forEach { url.addPathSegment(it) }
        return Request.Builder().url(url.build()).apply { tokens.load()?.let { header("Authorization", "Bearer $it") } }
    }

    private inline fun <reified T> body(value: T) = json.encodeToString(value).toRequestBody(JSON)

    /** The response, or an IOException with the server's "detail" when the status is an error. */
    private fun Response.checked(): Response {
        if (isSuccessful) return this
        val detail = runCatching { field(body!!.string(), "detail") }.getOrNull()
        close()
        throw IOException(detail ?: "Server error $code")
    }

    private fun field(text: String, name: String) = json.parseToJsonElement(text).jsonObject[name]!!.jsonPrimitive.content

    private suspend fun call(request: Request.Builder): String = withContext(Dispatchers.IO) {
        http.newCall(request.build()).execute().checked().use { it.body!!.string() }
    }

    override suspend fun login(username: String, password: String) {
        val reply = call(request("login").post(body(mapOf("username" to username, "password" to password))))
        tokens.save(field(reply, "access_token"))
    }

    override suspend fun documents(): List<Document> =
        json.decodeFromString<DocumentList>(call(request("documents"))).documents

    override fun uploadPdf(fileName: String, bytes: ByteArray, source: String): Flow<UploadEvent> = channelFlow {
        val pdf = object : RequestBody() {
            override fun contentType() = "application/pdf".toMediaType()

            override fun contentLength() = bytes.size.toLong()

            override fun writeTo(sink: BufferedSink) {
                for (at in bytes.indices step CHUNK) {
                    val end = minOf(at + CHUNK, bytes.size)
                    sink.write(bytes, at, end - at)
                    trySend(UploadEvent.Progress(end.toFloat() / bytes.size))
                }
            }
        }
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", fileName, pdf)
            .addFormDataPart("source", source)
            .build()
        send(
            try {
                UploadEvent.Done(json.decodeFromString<Document>(call(request("documents").post(form))))
            } catch (e: IOException) {
                UploadEvent.Failed(e.message ?: "Upload failed")
            },
        )
    }

    override suspend fun deleteDocument(fileName: String) {
        call(request("documents", fileName).delete())
    }

    override suspend fun shares(fileName: String): List<String> =
        json.decodeFromString<ShareList>(call(request("documents", fileName, "shares"))).shares.mapNotNull { it.email }

    override suspend fun share(fileName: String, email: String) {
        call(request("share").post(body(ShareBody(fileName, email))))
    }

    override suspend fun unshare(fileName: String, email: String) {
        call(request("unshare").post(body(ShareBody(fileName, email))))
    }

    override suspend fun chats(): List<ChatSummary> = json.decodeFromString<ChatList>(call(request("chats"))).chats

    override suspend fun chat(id: Long): ChatDetail = json.decodeFromString(call(request("chats", id.toString())))

    /** Reads the server-sent "data:" lines of one streamed response as they arrive. */
    override fun streamAnswer(query: String, topN: Int, chatId: Long?): Flow<StreamEvent> = flow {
        val call = request("generate").post(body(GenerateBody(query, topN, chatId))).build()
        http.newCall(call).execute().checked().use { response ->
            val lines = response.body!!.source()
            while (true) {
                val line = lines.readUtf8Line() ?: break
                if (line.startsWith("data:")) emit(json.decodeFromString<StreamEvent>(line.removePrefix("data:")))
            }
        }
    }.flowOn(Dispatchers.IO)

    override fun logout() = tokens.clear()

    private companion object {
        val JSON = "application/json".toMediaType()
        const val CHUNK = 64 * 1024
    }
}
