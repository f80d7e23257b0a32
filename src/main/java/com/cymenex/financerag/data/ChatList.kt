/*
 * Serializable wrapper that holds a list of chat summaries under one chats field.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatList(
    val chats: List<ChatSummary>,
)
