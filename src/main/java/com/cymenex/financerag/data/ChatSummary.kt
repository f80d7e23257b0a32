package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

/**
 * A chat as the list shows it; a chat not yet titled has a null title.
 */
@Serializable
data class ChatSummary(val id: Long, val title: String? = null)
