/*
 * Serializable model of one chat, holding its numeric id, title and list of messages.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

@Serializable
data class ChatDetail(
    val id: Long,
    val title: String,
    val messages: List<ChatMessageDto>,
)
