/*
 * Lazily creates one token store, one server-settings object and one API client for the
 * application, and hands the client that same token store.
 */
package com.cymenex.financerag

import android.app.Application
import com.cymenex.financerag.data.ApiClient
import com.cymenex.financerag.data.KeystoreTokenStore
import com.cymenex.financerag.data.ServerSettings

/** Hand-wired application graph, exposed as a singleton on [Application]. */
class FinanceRagApp : Application() {
    val tokens: KeystoreTokenStore by lazy { KeystoreTokenStore(this) }
    val server: ServerSettings by lazy {
        ServerSettings(this, defaultUrl = "https://finance.example", isDebug = false)
    }
    /**
     * The base URL is passed as a lambda, so the client sees later changes to server.url.
     */
    val api: ApiClient by lazy {
        ApiClient(baseUrl = { server.url.value }, tokens = tokens)
    }
}
