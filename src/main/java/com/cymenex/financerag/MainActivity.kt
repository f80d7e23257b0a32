/*
 * Hosts the whole UI in one Compose tree that switches between the login, chat and documents
 * screens using remembered flags. It takes the shared token store, server settings and API client
 * from the application object. Login state starts from whether the token store holds a saved
 * token. Logging out goes through the API client, hides the documents screen and advances a
 * session counter that is part of every view-model key.
 */
package com.cymenex.financerag

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cymenex.financerag.ui.ChatScreen
import com.cymenex.financerag.ui.ChatViewModel
import com.cymenex.financerag.ui.DocumentsScreen
import com.cymenex.financerag.ui.DocumentsViewModel
import com.cymenex.financerag.ui.FinanceRagTheme
import com.cymenex.financerag.ui.LoginScreen
import com.cymenex.financerag.ui.LoginViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // The cast throws ClassCastException if the application object is not a FinanceRagApp.
        val app = application as FinanceRagApp

        setContent {
            FinanceRagTheme {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // `session` is bumped on logout and is part of the view-model keys,
                    // so each session gets fresh view models.
                    var isLoggedIn by remember { mutableStateOf(app.tokens.load() != null) }
                    // These flags are held with remember, so they start over when the activity is
                    // recreated, and isLoggedIn is then read again from the token store.
                    var session by remember { mutableIntStateOf(0) }
                    // This flag is reset on logout, so the next login opens on the chat screen.
                    var showDocs by remember { mutableStateOf(false) }

                    if (isLoggedIn) {
                        // Both view models are created while logged in, even though only one
                        // screen shows, so switching between chat and documents keeps each one's
                        // state.
                        val chatVm: ChatViewModel = viewModel(
                            key = "chat-$session",
                            factory = viewModelFactory { initializer { ChatViewModel(app.api) } },
                        )
                        val docsVm: DocumentsViewModel = viewModel(
                            key = "documents-$session",
                            factory = viewModelFactory { initializer { DocumentsViewModel(app.api) } },
                        )
                        // After these assignments, recomposition takes the login branch. The
                        // incremented session gives it a new key, for example "login-0" becomes
                        // "login-1", so the login view model is created fresh.
                        val logout: () -> Unit = {
                            app.api.logout()
                            isLoggedIn = false
                            showDocs = false
                            session++
                        }
                        if (showDocs) {
                            DocumentsScreen(
                                vm = docsVm,
                                onBack = { showDocs = false },
                                onLogout = logout,
                            )
                        } else {
                            ChatScreen(
                                vm = chatVm,
                                onOpenDocuments = {
                                    docsVm.refresh()
                                    showDocs = true
                                },
                                onLogout = logout,
                            )
                        }
                    } else {
                        val loginVm: LoginViewModel = viewModel(
                            key = "login-$session",
                            factory = viewModelFactory { initializer { LoginViewModel(app.api) } },
                        )
                        // The shared ServerSettings is passed in, and the API client reads its URL
                        // through the base-URL lambda.
                        LoginScreen(vm = loginVm, server = app.server, onLoggedIn = { isLoggedIn = true })
                    }
                }
            }
        }
    }
}
