/*
 * Renders the side drawer of the chat screen, reading the chat list and the active chat id from
 * the shared UI state and sending actions back through the view model or the caller's callbacks.
 * Opening a listed chat, starting a new chat and going to documents each run their action first,
 * then launch a coroutine on the given scope to close the drawer, because closing it suspends.
 * Sign-out goes straight to the caller and does not close the drawer.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cymenex.financerag.data.ChatSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The slide-out sidebar: the conversation list, a "new chat" button, navigation to the
 * document store, and sign-out.
 *
 * @param model conversation state source; used for "new chat" creation.
 * @param scope used to launch the drawer-close coroutines.
 * @param drawer open/close controller; closed after "new chat" and "Documents".
 * @param state UI state read for the chat list.
 * @param onDocuments navigation out of chat to the document store.
 * @param onLogout invoked by the sign-out button.
 */
@Composable
internal fun ChatDrawerContent(
    model: ChatViewModel,
    scope: CoroutineScope,
    drawer: DrawerState,
    state: State<ChatUiState>,
    onDocuments: () -> Unit,
    onLogout: () -> Unit,
) {
    ModalDrawerSheet {
        Column(modifier = Modifier.fillMaxSize().padding(vertical = 12.dp)) {
            Text(
                text = "Finance RAG",
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            )
            // newChat is called directly on click, and the close is launched separately because
            // DrawerState.close is a suspending call that needs a coroutine.
            OutlinedButton(
                onClick = { model.newChat(); scope.launch { drawer.close() } },
                modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
            ) { Text("New chat") }
            Text(
                "Chats",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 24.dp, top = 16.dp, bottom = 4.dp),
            )
            // weight(1f) gives the list all the height left after the header and the footer, so
            // the divider and the bottom buttons stay at the bottom of the sheet however long the
            // list grows.
            LazyColumn(
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
            ) {
                // Rows are keyed by chat id so they keep their identity when the list changes
                // order; Compose rejects two items with the same key, so ids must be unique in the
                // list.
                items(
                    items = state.value.chats,
                    key = ChatSummary::id,
                ) { chat ->
                    val activeChatId = state.value.chatId
                    // Only the row whose id equals the state's chat id is highlighted: with chats
                    // a and b and chatId b, only b is selected, and a chatId that matches no
                    // listed chat highlights nothing. A null title shows as "New chat".
                    NavigationDrawerItem(
                        label = {
                            Text(
                                text = chat.title ?: "New chat",
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                        selected = chat.id == activeChatId,
                        onClick = { model.openChat(chat.id); scope.launch { drawer.close() } },
                    )
                }
                // An empty chat list gets one placeholder row so the list area is not blank.
                if (state.value.chats.isEmpty()) {
                    item { Text("No chats yet", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outline)
            TextButton(
                onClick = { onDocuments(); scope.launch { drawer.close() } },
                modifier = Modifier.padding(horizontal = 8.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
            ) { Text("Documents") }
            // Unlike the other actions, this passes onLogout directly and leaves the drawer open.
            TextButton(
                onClick = onLogout,
                modifier = Modifier.padding(horizontal = 8.dp),
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
            ) { Text("Log out") }
        }
    }
}
