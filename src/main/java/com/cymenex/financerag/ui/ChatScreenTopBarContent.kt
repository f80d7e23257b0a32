/*
 * Builds the chat screen's top app bar from the chat UI state, a coroutine scope, a drawer state,
 * a shared read-aloud flag and the chat view model. ChatScreenTitle renders the title. The
 * navigation button opens the drawer, and the two action buttons flip the read-aloud flag and
 * start a new chat. The container color is green in both the normal and the scrolled state, so the
 * bar does not change color when content scrolls under it.
 */
package com.cymenex.financerag.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Top app bar for [ChatScreen]: title, drawer button, read-aloud toggle and new-chat button.
 *  The drawer-opening click is remembered per scope and drawer state. */
internal class ChatScreenTopBarContent(
    private val state: State<ChatUiState>,
    private val scope: CoroutineScope,
    private val drawer: DrawerState,
    private val readAloud: MutableState<Boolean>,
    private val viewModel: ChatViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The drawer button launches on the given scope because DrawerState.open is a suspend
        // function and cannot be called directly from a click handler. Keying remember on scope
        // and drawer rebuilds that click lambda only when either one changes.
        TopAppBar(
            title = ChatScreenTitle(state = state),
            navigationIcon = {
                val openDrawer: () -> Unit =
                    remember(scope, drawer) { { scope.launch { drawer.open() } } }
                IconButton(onClick = openDrawer) {
                    WindGlyph(tint = MaterialTheme.colorScheme.onBackground)
                }
            },
            actions = {
                // The speaker icon is dimmed while read-aloud is off.
                val toggleReadAloud: () -> Unit = remember(readAloud) { { readAloud.value = !readAloud.value } }
                IconButton(onClick = toggleReadAloud) {
                    // readAloud is read during composition, so each toggle recomposes this icon.
                    // When the flag is on, the icon has alpha 1 and the label "Turn off read
                    // aloud". When it is off, the alpha is 0.45 and the label "Read answers
                    // aloud". Each label names what the next tap will do.
                    Icon(
                        imageVector = VoiceIcons.Speaker,
                        contentDescription =
                            if (readAloud.value) "Turn off read aloud" else "Read answers aloud",
                        tint = LocalContentColor.current.copy(alpha = if (readAloud.value) 1f else 0.45f)
                    )
                }
                IconButton(onClick = viewModel::newChat) {
                    // The method reference is bound to this viewModel instance, so each tap calls
                    // newChat on the view model passed to this bar.
                    PlusGlyph(tint = MaterialTheme.colorScheme.onBackground)
                }
            },
            colors = TopAppBarDefaults
                .topAppBarColors(
                    containerColor = green,
                    scrolledContainerColor = green,
                    navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
                    titleContentColor = MaterialTheme.colorScheme.onBackground,
                    actionIconContentColor = MaterialTheme.colorScheme.onBackground
                )
        )
    }
}
