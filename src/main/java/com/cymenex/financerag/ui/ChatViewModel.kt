package com.cymenex.financerag.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymenex.financerag.data.ChatSummary
import com.cymenex.financerag.data.FinanceApi
import com.cymenex.financerag.data.Source
import com.cymenex.financerag.data.StreamEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A message as the chat shows it; [id] tells apart the messages of this screen's life. */
data class ChatMessage(val id: Long, val fromUser: Boolean, val text: String, val sources: List<Source> = emptyList())

data class ChatUiState(
    val chats: List<ChatSummary> = emptyList(),
    val chatId: Long? = null,
    val messages: List<ChatMessage> = emptyList(),
    val isStreaming: Boolean = false,
    val isLoadingChat: Boolean = false,
    val error: String? = null,
)

class ChatViewModel(private val api: FinanceApi) : ViewModel() {
    private val mutableState = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = mutableState.asStateFlow()
    private var nextId = 0L
    private var job: Job? = null

    init {
        viewModelScope.launch { listChats() }
    }

    private fun fail(message: String) = mutableState.update { it.copy(error = message) }

    private suspend fun listChats() {
        attempt(::fail) { api.chats() }?.let { chats -> mutableState.update { it.copy(chats = chats) } }
    }

    /** Asks [query] in the open chat, or in a new one, and streams the answer into the newest message. */
    fun send(query: String) {
        val question = ChatMessage(nextId++, true, query)
        val answer = ChatMessage(nextId++, false, "")
        mutableState.update { it.copy(messages = it.messages + question + answer, isStreaming = true, error = null) }
        job = viewModelScope.launch {
            attempt(::fail) {
                api.streamAnswer(query, TOP_N, state.value.chatId).collect { event ->
                    when (event) {
                        is StreamEvent.Chat -> mutableState.update { it.copy(chatId = event.chatId) }
                        is StreamEvent.Token -> updateAnswer(answer.id) { it.copy(text = it.text + event.text) }
                        is StreamEvent.Sources -> updateAnswer(answer.id) { it.copy(sources = event.sources) }
                        is StreamEvent.Error -> fail(event.message)
                        StreamEvent.Done -> Unit
                    }
                }
            }
            mutableState.update { it.copy(isStreaming = false) }
            listChats()
        }
    }

    private fun updateAnswer(id: Long, change: (ChatMessage) -> ChatMessage) =
        mutableState.update { s -> s.copy(messages = s.messages.map { if (it.id == id) change(it) else it }) }

    fun openChat(id: Long) {
        job?.cancel()
        mutableState.update {
            it.copy(chatId = id, messages = emptyList(), isStreaming = false, isLoadingChat = true, error = null)
        }
        job = viewModelScope.launch {
            attempt(::fail) { api.chat(id) }?.let { chat ->
                val messages = chat.messages.map { ChatMessage(nextId++, it.role == "user", it.content, it.sources) }
                mutableState.update { it.copy(messages = messages) }
            }
            mutableState.update { it.copy(isLoadingChat = false) }
        }
    }

    fun newChat() {
        job?.cancel()
        mutableState.update { ChatUiState(chats = it.chats) }
    }

    private companion object {
        const val TOP_N = 4
    }
}
