/*
 * Draws the chat input bar inside a background-colored surface that is padded clear of the system
 * navigation bar and the on-screen keyboard. It feeds ChatInput from three sources: a shared draft
 * text state, a speech listener, and the chat UI state. Each keystroke is written straight back
 * into the draft state. The UI state's streaming and loading flags decide whether sending is
 * allowed.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Bottom input bar for [ChatScreen], kept above the navigation bar and the keyboard.
 *  The draft update callback is remembered per draft state. */
internal class ChatScreenBottomBarContent(
    private val draft: MutableState<String>,
    private val listener: Listener,
    private val send: () -> Unit,
    private val tapMic: () -> Unit,
    private val state: State<ChatUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier.navigationBarsPadding().imePadding(),
            color = MaterialTheme.colorScheme.background
        ) {
            val draftText = draft.value
            // Keying remember on draft keeps one lambda instance across recompositions, so
            // ChatInput gets a stable callback. A new lambda is built only if a different
            // MutableState is passed in.
            val onDraftChange: (String) -> Unit = remember(draft) { { draft.value = it } }
            // Sending needs non-blank text and no reply in progress. For example, a draft of "  "
            // while idle gives canSend false. The streaming indicator is on while a reply streams
            // or a chat is loading.
            ChatInput(
                value = draftText,
                onValueChange = onDraftChange,
                placeholder =
                    when {
                        // Listening takes priority over any error, so a listener that is listening
                        // and also has an error still shows "Listening…".
                        listener.listening -> "Listening…"
                        // A speech-recognition error, if any, replaces the hint.
                        else -> listener.error ?: "Ask about your documents…"
                    },
                listening = listener.listening,
                onSend = send,
                onTapMic = tapMic,
                canSend = draftText.isNotBlank() && !state.value.isStreaming && !state.value.isLoadingChat,
                streaming = state.value.isStreaming || state.value.isLoadingChat,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
    }
}
