package com.cymenex.financerag.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.style.TextOverflow

/** Title of the open chat, or a placeholder when no listed chat matches it. */
@Composable
internal fun ChatTitleText(state: State<ChatUiState>) {
    val activeChatId = state.value.chatId
    val chats = state.value.chats
    // A chatId missing from the list, or a matching chat with a null title, both show "New chat".
    val title = chats.firstOrNull { it.id == activeChatId }
        ?.title
        ?: "New chat"
    Text(
        text = title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
