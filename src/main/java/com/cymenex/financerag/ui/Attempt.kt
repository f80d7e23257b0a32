package com.cymenex.financerag.ui

import kotlin.coroutines.cancellation.CancellationException

/** Runs [block]; a failure hands its message to [onError] and gives null, while cancellation goes on. */
internal suspend fun <T> attempt(onError: (String) -> Unit, block: suspend () -> T): T? =
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onError(e.message ?: "Something went wrong")
        null
    }
