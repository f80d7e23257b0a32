/*
 * Renders a Save button that reads the picked PDF off the main thread, then either passes its
 * bytes to the view model's upload or reports a read failure through pickError.
 */
package com.cymenex.financerag.ui

import android.content.Context
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
internal fun DocumentsSaveButton(
    source: MutableState<String>,
    scope: CoroutineScope,
    context: Context,
    uri: Uri,
    viewModel: DocumentsViewModel,
    pickedName: MutableState<String>,
    picked: MutableState<Uri?>,
    pickError: MutableState<String?>,
) {
    TextButton(
        onClick = remember(source, scope, context, uri, viewModel) {
            {
                // The name and source are read before the coroutine starts, so the upload uses the
                // values shown when the button was clicked.
                val name = pickedName.value
                val from = source.value
                // The picked Uri is cleared at once, before reading starts.
                picked.value = null
                scope.launch {
                    // The read runs on Dispatchers.IO, and its result returns to the launching
                    // scope before any state is written.
                    val bytes = withContext(Dispatchers.IO) {
                        context.readPdf(uri)
                    }
                    // A null result only sets the error text and skips the upload.
                    if (bytes == null) {
                        pickError.value = "That file could not be read, or is larger than 50 MB."
                    } else {
                        viewModel.upload(name, bytes, from)
                    }
                }
            }
        },
        enabled = source.value.isNotBlank(),
        colors = paperText(),
    ) {
        Text("Save")
    }
}
