/*
 * Back button for a top app bar: an icon button with the auto-mirrored back arrow that calls
 * onBack when tapped. The arrow flips in right-to-left layouts, and "Back" is its accessibility
 * description.
 */
package com.cymenex.financerag.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TopBarNavigationIcon(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                )
            },
        )
    }
}
