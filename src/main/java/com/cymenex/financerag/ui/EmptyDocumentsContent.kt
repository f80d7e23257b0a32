package com.cymenex.financerag.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Placeholder with a hint and an upload button; uploading is fixed at construction, like in the
 * top bar action.
 */
internal class EmptyDocumentsContent(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val uploading: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
    ) {
        // The 48dp top padding pushes the block down from the list top; 12dp spacing separates
        // title, hint and button.
        androidx.compose.foundation.layout.Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = 48.dp),
            verticalArrangement =
                androidx.compose.foundation.layout.Arrangement
                    .spacedBy(
                        12.dp,
                    ),
            horizontalAlignment =
                androidx.compose.ui.Alignment.CenterHorizontally,
        ) {
            androidx.compose.material3.Text(
                text = "No documents yet",
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
            )
            androidx.compose.material3.Text(
                text = "Upload a PDF to ask questions about it.",
                color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            )
            // Same PDF-only picker as the top bar, also disabled while uploading so a second pick
            // cannot start.
            androidx.compose.material3.Button(
                onClick = {
                    picker.launch(
                        arrayOf("application/pdf"),
                    )
                },
                enabled = !uploading,
                content = {
                    androidx.compose.material3.Text(
                        text = "Upload PDF",
                    )
                },
            )
        }
    }
}
