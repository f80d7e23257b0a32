/*
 * Upload button for a top app bar's actions row. Tapping it launches the captured picker with
 * ApplicationType.PdfMime as the only filter. The button is disabled while uploading is true. That
 * value is fixed when the instance is built, so a new instance is needed to re-enable the button.
 */
package com.cymenex.financerag.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TopBarUploadAction(
    private val picker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val uploading: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: RowScope,
    ) {
        IconButton(
            onClick = {
                picker.launch(arrayOf(ApplicationType.PdfMime))
            },
            enabled = !uploading,
            content = {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Upload PDF",
                )
            },
        )
    }
}
