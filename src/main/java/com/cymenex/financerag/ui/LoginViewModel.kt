/*
 * Keeps the sign-in form as Compose state and runs one sign-in at a time. The fields are open to
 * the screen, while busy and error are set only here.
 */
package com.cymenex.financerag.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymenex.financerag.data.FinanceApi
import kotlinx.coroutines.launch

class LoginViewModel(private val api: FinanceApi) : ViewModel() {
    var username by mutableStateOf("")
    var password by mutableStateOf("")
    var busy by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /** Signs in, and on success calls [onLoggedIn]; an empty field shows an error and calls nothing. */
    fun login(onLoggedIn: () -> Unit) {
        // The username must hold non-space text, but the password is only checked for being empty.
        if (username.isBlank() || password.isEmpty()) {
            error = "Enter your username and password."
            return
        }
        busy = true
        error = null
        viewModelScope.launch {
            // onLoggedIn runs only when attempt gives a non-null result; the username is sent
            // trimmed.
            attempt({ error = it }) { api.login(username.trim(), password) }?.let { onLoggedIn() }
            // Reset after success and failure alike.
            busy = false
        }
    }
}
