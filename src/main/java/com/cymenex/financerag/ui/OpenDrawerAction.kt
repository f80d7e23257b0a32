/*
 * Suspends while opening the given drawer, so callers need a coroutine.
 */
package com.cymenex.financerag.ui

import androidx.compose.material3.DrawerState

internal suspend fun openDrawerAction(drawer: DrawerState) {
    drawer.open()
}
