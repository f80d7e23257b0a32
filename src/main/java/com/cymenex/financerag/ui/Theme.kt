/*
 * Sets up the colours and buttons shared across screens: a dark Material 3 scheme with a mint
 * primary, plus named colours and button helpers. Colours flow through MaterialTheme, so paperText
 * picks up the mint primary only inside FinanceRagTheme.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import com.cymenex.financerag.R

/** The chat's top bar, and the user's own messages. */
val green = Color(0xFF1F4D3B)

/** The border of the document cards. */
val PaperLine = Color(0xFF4A5A52)

/**
 * The theme's primary, set below; other code reaches it through colorScheme.primary.
 */
private val Mint = Color(0xFF9ED8B8)

/** The app's dark Material 3 theme, over the window's ground colour. */
@Composable
fun FinanceRagTheme(content: @Composable () -> Unit) {
    // Read from resources so that the background and surface match the window's ground colour.
    val ground = colorResource(R.color.ground)
    MaterialTheme(
        colorScheme = darkColorScheme(primary = Mint, onPrimary = Color(0xFF0B2A1D), background = ground, surface = ground),
        content = content,
    )
}

/** Text-button colours for actions on the document cards and dialogs. */
@Composable
fun paperText(): ButtonColors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)

/** The main action of a card. */
@Composable
fun PrimaryButton(
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) = Button(onClick = onClick, modifier = modifier, enabled = enabled, shape = RectangleShape, content = content)
