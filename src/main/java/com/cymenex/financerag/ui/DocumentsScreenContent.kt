/*
 * Lays out the documents screen as one lazy list. It shows an optional upload item, then an
 * optional error message, then one of three things: a loading indicator, an empty-state card with
 * an upload button, or one row per document. State arrives through uiState and through the mutable
 * pickError and deleting holders. Each row's callbacks are built as action objects, wired to the
 * view model for opening shares and to the deleting holder for removal.
 */
package com.cymenex.financerag.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

@Composable
internal fun DocumentsScreenContent(
    padding: PaddingValues,
    uiState: State<DocumentsUiState>,
    viewModel: DocumentsViewModel,
    picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    uploading: Boolean,
    pickError: MutableState<String?>,
    deleting: MutableState<String?>,
) {
    LazyColumn(
        modifier = Modifier
            .padding(padding)
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        // Each document row is its own keyed lazy item.
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The upload item appears only while uiState carries an upload, and it always comes first
        // in the list.
        uiState.value.upload?.let { upload ->
            item(key = "upload") {
                // UploadItemContent returns content that is then called with the current lazy item
                // scope, so it can use item-scoped modifiers.
                UploadItemContent(upload, viewModel)(this)
            }
        }

        (pickError.value ?: uiState.value.error)?.let { message ->
            item(key = "error") {
                // A pick error takes precedence over the view model's error, and at most one
                // message is shown. For example, a set pickError hides any uiState error until
                // pickError is cleared.
                ErrorMessageText(message)(this)
            }
        }

        when {
            // Loading is checked before emptiness, so an empty list shown during loading displays
            // the indicator, not the empty card.
            uiState.value.isLoading -> {
                item { LoadingState() }
            }

            uiState.value.documents.isEmpty() -> {
                item { EmptyDocumentsCard(picker, uploading) }
            }

            else -> items(
                uiState.value.documents,
                key = { "${it.fileName}\n${it.source}" },
            ) { document ->
                // Remembered so DocumentRow gets stable callbacks across recompositions.
                val primaryAction = remember(viewModel, document) {
                    // Row keys join fileName and source with a newline, so each such pair must be
                    // unique within the list.
                    OpenSharesAction(viewModel, document)
                }
                // The delete callback gets the shared deleting holder rather than the view model,
                // so a delete request is routed through that state.
                val deleteAction = remember(document) {
                    DeleteAction(document, deleting)
                }
                DocumentRow(
                    doc = document,
                    onPrimaryAction = primaryAction,
                    onDeleteAction = deleteAction,
                )
            }
        }
    }
}

/**
 * Shows the empty-state card. Its button opens the picker limited to the PDF MIME type and is
 * disabled while an upload runs.
 */
@Composable
private fun EmptyDocumentsCard(
    picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    uploading: Boolean,
) {
    Card(
        shape = RectangleShape,
        border = BorderStroke(1.dp, PaperLine),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        elevation = CardDefaults.cardElevation(),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FileText(
                size = 36.dp,
                tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.72f),
                modifier = Modifier.size(36.dp),
            )
            Text("No documents yet.")
            Text(
                text = "It can take a few minutes for your private workspace to be ready.",
                style = MaterialTheme.typography.bodySmall.copy(
                    fontFamily = FontFamily.Monospace,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
            PrimaryButton(
                onClick = { picker.launch(arrayOf(ApplicationType.PdfMime)) },
                enabled = !uploading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Upload PDF")
            }
        }
    }
}

/**
 * Shows centered pulsing dots with a caption, placed as a single list item while documents load.
 */
@Composable
private fun LoadingState() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PulsingDots()
        Spacer(modifier = Modifier.height(8.dp))
        Text("Loading your private workspace...", style = MaterialTheme.typography.bodySmall)
    }
}
