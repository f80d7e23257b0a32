/*
 * Shows one error message as a lazy-list item, in the theme's error colour and bodyMedium style.
 * The text is fixed when the instance is built.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ErrorMessageText(
    private val message: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
