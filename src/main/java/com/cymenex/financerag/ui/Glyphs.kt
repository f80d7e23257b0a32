/*
 * Builds the app's icons in code, each as a single black-filled vector path on a 24 by 24 grid,
 * and wraps them in composables that give each one its spoken description. The vectors are built
 * once, when the file's top-level values are first used, and are shared by every call.
 */
package com.cymenex.financerag.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A plain one-shape icon on a 24 by 24 grid. */
private fun glyph(name: String, path: String) = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    .addPath(addPathNodes(path), fill = SolidColor(Color.Black))
    .build()

/**
 * Drawn black here; Icon repaints each one in the tint it is given.
 */
private val Wind = glyph("Wind", "M3 6h13v2H3zM3 11h18v2H3zM3 16h10v2H3z")
private val Plus = glyph("Plus", "M11 4h2v7h7v2h-7v7h-2v-7H4v-2h7z")
private val File = glyph("File", "M6 2h8l5 5v15H6z")

/**
 * Left as bare vectors, so callers pass them to their own Icon with their own description.
 */
internal object VoiceIcons {
    val Speaker = glyph("Speaker", "M3 9h4l6-5v16l-6-5H3z")
    val Mic = glyph("Mic", "M8 7a4 4 0 0 1 8 0v4a4 4 0 0 1-8 0z")
}

/** The drawer button: opens the list of chats. */
@Composable
internal fun WindGlyph(tint: Color) = Icon(Wind, "Chats", tint = tint)

/**
 * Tests find this button by its "New chat" description.
 */
@Composable
internal fun PlusGlyph(tint: Color) = Icon(Plus, "New chat", tint = tint)

/** A document. */
@Composable
internal fun FileText(size: Dp, tint: Color, modifier: Modifier = Modifier) = Icon(File, null, modifier.size(size), tint)
