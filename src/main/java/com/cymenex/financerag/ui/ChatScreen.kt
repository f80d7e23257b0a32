package com.cymenex.financerag.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cymenex.financerag.data.Source

@Composable
fun ChatScreen(vm: ChatViewModel, onOpenDocuments: () -> Unit, onLogout: () -> Unit) {
    val state = vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val drawer = rememberDrawerState(DrawerValue.Closed)
    val draft = rememberSaveable { mutableStateOf("") }
    val readAloud = rememberSaveable { mutableStateOf(false) }
    val openSource = remember { mutableStateOf<Pair<Int, Source>?>(null) }
    val listener = remember { Listener(context) { draft.value = "${draft.value} $it".trim() } }
    val feed = remember { SpeechFeed(context) }
    val streamedId = remember { mutableStateOf<Long?>(null) }
    val resetFeed = remember { ResetSpeechFeedAction(feed, streamedId) }
    DisposableEffect(Unit) {
        onDispose {
            feed.shutdown()
            listener.destroy()
        }
    }
    // Only an answer that streams while read-aloud is on is read; another chat, a new chat or
    // turning read-aloud off stops it.
    val last = state.value.messages.lastOrNull()
    LaunchedEffect(last, state.value.isStreaming, readAloud.value) {
        if (!readAloud.value || last == null || last.fromUser || !state.value.isStreaming && streamedId.value != last.id) {
            resetFeed()
        } else {
            if (streamedId.value != last.id) {
                resetFeed()
                streamedId.value = last.id
            }
            feed.feed(last.text, complete = !state.value.isStreaming)
        }
    }
    val askMic = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) listener.start() }
    val tapMic = {
        when {
            listener.listening -> listener.stop()
            context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED -> listener.start()
            else -> askMic.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    val send = {
        vm.send(draft.value.trim())
        draft.value = ""
    }
    val topBar = remember(vm) { ChatScreenTopBarContent(state, scope, drawer, readAloud, vm) }
    val bottomBar = remember(vm) { ChatScreenBottomBarContent(draft, listener, send, tapMic, state) }
    val onOpenSource = remember { OpenSourceCallback(openSource) }

    ModalNavigationDrawer(
        drawerState = drawer,
        drawerContent = { ChatDrawerContent(vm, scope, drawer, state, onOpenDocuments, onLogout) },
    ) {
        // The bars are classes that implement a composable function type; they are called inside
        // lambdas, since handed on as they are they fail at run time.
        Scaffold(topBar = { topBar() }, bottomBar = { bottomBar() }) { padding ->
            LazyColumn(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(state.value.messages, key = ChatMessage::id) { MessageBubble(it, onOpenSource) }
                state.value.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            }
        }
    }
    openSource.value?.let { (number, source) ->
        AlertDialog(
            onDismissRequest = { openSource.value = null },
            confirmButton = { TextButton(onClick = { openSource.value = null }) { Text("Close") } },
            title = { Text("[$number] ${source.fileName}, page ${source.page}") },
            text = { Text(source.text) },
        )
    }
}

/** A message; an answer lists its sources by number, and a number opens its source. */
@Composable
private fun MessageBubble(message: ChatMessage, onOpenSource: (Int, Source) -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = if (message.fromUser) Alignment.End else Alignment.Start,
    ) {
        Surface(
            color = if (message.fromUser) green else MaterialTheme.colorScheme.surfaceVariant,
            shape = MaterialTheme.shapes.medium,
        ) {
            Text(message.text.ifEmpty { "…" }, Modifier.padding(12.dp))
        }
        if (message.sources.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Sources", style = MaterialTheme.typography.labelMedium)
                message.sources.forEachIndexed { index, source ->
                    TextButton(onClick = { onOpenSource(index + 1, source) }) { Text("[${index + 1}]") }
                }
            }
        }
    }
}

/** The draft field with the mic and send buttons; while an answer is busy, send shows a spinner. */
@Composable
internal fun ChatInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    listening: Boolean,
    onSend: () -> Unit,
    onTapMic: () -> Unit,
    canSend: Boolean,
    streaming: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(value, onValueChange, Modifier.weight(1f), placeholder = { Text(placeholder) }, maxLines = 4)
        IconButton(onClick = onTapMic) {
            Icon(
                VoiceIcons.Mic,
                if (listening) "Stop listening" else "Speak",
                tint = if (listening) MaterialTheme.colorScheme.primary else LocalContentColor.current,
            )
        }
        IconButton(onClick = onSend, enabled = canSend) {
            if (streaming) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Icon(Icons.AutoMirrored.Filled.Send, "Send")
            }
        }
    }
}
