package com.cymenex.financerag.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** The top bar's title as a composable lambda, which TopAppBar takes: it shows [ChatTitleText]. */
internal fun ChatScreenTitle(state: State<ChatUiState>): @Composable () -> Unit = { ChatTitleText(state) }
