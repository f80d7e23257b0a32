/*
 * Shows a settings icon that opens a dialog for pointing the app at another server, with the
 * address kept in ServerSettings. The current address comes from its url flow. The dialog fills
 * its field from it only when a custom address is in use, so the standard address is never put up
 * for editing. Saving blank text resets to the standard server. Otherwise set decides whether the
 * address is accepted, and a refusal keeps the dialog open and marks the field as an error until
 * the next edit.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cymenex.financerag.R
import com.cymenex.financerag.data.ServerSettings

/**
 * Where the app talks to. It defaults to the standard server, and here you can point it at your
 * own instead by typing its address.
 *
 * @param server Where the app keeps the address.
 * @param modifier Placement from the screen this heads.
 */
@Composable
fun ServerSetting(
    server: ServerSettings,
    modifier: Modifier = Modifier,
) {
    // Collected without an initial value, so url must be a StateFlow and there is always a value.
    // Collection pauses while the lifecycle is below started.
    val current by server.url.collectAsStateWithLifecycle()
    // Saveable, so an open dialog survives rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // This muted colour is used only by Cancel. Save uses onSurface, so it reads as the main
    // action.
    val muted = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant)

    IconButton(onClick = { open = true }, modifier = modifier) {
        Icon(Icons.Default.Settings, stringResource(R.string.server_title))
    }

    if (open) {
        // Remembered inside the open branch, so closing the dialog drops it and each reopening
        // fills it again from the current address.
        var text by rememberSaveable { mutableStateOf(if (server.isCustom()) current else "") }
        // Set only by a refused save and cleared by any edit, so the error never outlives the text
        // that caused it.
        var failed by rememberSaveable { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text(stringResource(R.string.server_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(
                        "Only change this if you run your own Finance RAG server. Leave it empty to use the standard one.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    OutlinedTextField(
                        value = text,
                        onValueChange = { text = it; failed = false },
                        label = { Text(stringResource(R.string.server_url)) },
                        placeholder = { Text(stringResource(R.string.server_placeholder)) },
                        supportingText = if (failed) {
                            { Text(stringResource(R.string.server_invalid)) }
                        } else {
                            null
                        },
                        singleLine = true,
                        isError = failed,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            autoCorrectEnabled = false,
                        ),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (text.isBlank()) {
                            // Any blank text, spaces included, goes back to the standard server
                            // instead of reaching set.
                            server.reset()
                            open = false
                        } else if (server.set(text)) {
                            // Closes only when set reports that the address was accepted.
                            open = false
                        } else {
                            // Keeps the dialog open with the typed text so it can be corrected.
                            failed = true
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
                ) { Text(stringResource(R.string.server_save)) }
            },
            dismissButton = {
                TextButton(onClick = { open = false }, colors = muted) {
                    // Cancel, like tapping outside, closes without calling set or reset, so the
                    // stored address stays as it was.
                    Text(stringResource(R.string.action_cancel))
                }
            },
        )
    }
}
