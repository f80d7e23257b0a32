/*
 * Renders the placeholder shown as a lazy-list item when there are no documents: a heading, a hint
 * and an upload button. The button launches the captured picker with a one-element filter array
 * holding ApplicationType.PdfMime. It is disabled while uploading is true, so another upload
 * cannot be started from here while one is running. The picker's result is a nullable Uri, which
 * goes to the code that registered the launcher.
 */
package com.cymenex.financerag.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The uploading flag is read once, when the instance is built. The button's enabled state changes
 * only when a new instance is created with a new value.
 */
internal class EmptyDocumentsContent(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val uploading: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "No documents yet",
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = "Upload a PDF to ask questions about it.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Button(
                onClick = { picker.launch(arrayOf(ApplicationType.PdfMime)) },
                enabled = !uploading,
                content = {
                    Text(
                        text = "Upload PDF",
                    )
                },
            )
        }
    }
}
