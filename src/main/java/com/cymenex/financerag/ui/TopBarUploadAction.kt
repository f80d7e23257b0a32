package com.cymenex.financerag.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

/**
 * Uploading is fixed when constructed, so a new instance is needed whenever the upload state
 * changes.
 */
internal class TopBarUploadAction(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val uploading: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.layout.RowScope,
    ) {
        // Only PDFs can be picked, and the button is disabled while an upload runs.
        androidx.compose.material3.IconButton(
            onClick = {
                picker.launch(
                    arrayOf("application/pdf"),
                )
            },
            enabled = !uploading,
            content = {
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Upload PDF",
                )
            },
        )
    }
}
