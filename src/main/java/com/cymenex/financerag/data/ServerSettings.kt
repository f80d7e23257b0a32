package com.cymenex.financerag.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The server address: one that the user saved, else [defaultUrl]. It is kept in SharedPreferences,
 * so it survives a restart.
 *
 * @param isDebug whether this is a debug build; the same addresses are accepted in both.
 */
class ServerSettings(context: Context, private val defaultUrl: String, isDebug: Boolean) {
    private val prefs = context.getSharedPreferences("server", Context.MODE_PRIVATE)
    private val current = MutableStateFlow(prefs.getString(KEY, null) ?: defaultUrl)
    val url: StateFlow<String> = current.asStateFlow()

    fun isCustom(): Boolean = current.value != defaultUrl

    /** Saves [text], trimmed, when it is an http or https address with a host; else changes nothing. */
    fun set(text: String): Boolean {
        val address = text.trim()
        if (address.toHttpUrlOrNull() == null) return false
        prefs.edit().putString(KEY, address).apply()
        current.value = address
        return true
    }

    fun reset() {
        prefs.edit().remove(KEY).apply()
        current.value = defaultUrl
    }

    private companion object {
        const val KEY = "url"
    }
}
