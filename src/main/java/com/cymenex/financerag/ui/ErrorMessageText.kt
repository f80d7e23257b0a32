package com.cymenex.financerag.ui

import androidx.compose.runtime.Composable

internal class ErrorMessageText(
    private val message: String,
) {
    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
    ) {
        // Uses the theme's error color so the message stands apart from normal list text.
        androidx.compose.material3.Text(
            text = message,
            color = androidx.compose.material3.MaterialTheme.colorScheme.error,
            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
        )
    }
}
