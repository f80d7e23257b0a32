/*
 * Draws the sign-in form over the whole window, with the server setting pinned to the top right
 * corner. The fields read and write the view model's username and password directly, so typing
 * goes straight into its Compose state. The screen shows the view model's error and disables the
 * button while busy. Success is reported through onLoggedIn, which the button hands on to login.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.cymenex.financerag.R
import com.cymenex.financerag.data.ServerSettings

@Composable
fun LoginScreen(vm: LoginViewModel, server: ServerSettings, onLoggedIn: () -> Unit) {
    // systemBarsPadding keeps the content clear of the system bars, and imePadding lifts it above
    // the keyboard, so the centred form stays visible while typing.
    Box(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
        // Reachable before signing in, so the address can be changed first.
        ServerSetting(server, Modifier.align(Alignment.TopEnd))
        Column(
            modifier = Modifier.align(Alignment.Center).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
            OutlinedTextField(
                value = vm.username,
                onValueChange = { vm.username = it },
                label = { Text("Username") },
                singleLine = true,
            )
            // Masked on screen only; the view model holds the plain password.
            OutlinedTextField(
                value = vm.password,
                onValueChange = { vm.password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            // Shown only while error is set, such as for an empty field or a refused sign-in.
            vm.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Disabled while a sign-in runs, so a second tap can't start another one.
            PrimaryButton(onClick = { vm.login(onLoggedIn) }, enabled = !vm.busy, modifier = Modifier.fillMaxWidth()) {
                Text("Sign in")
            }
        }
    }
}
