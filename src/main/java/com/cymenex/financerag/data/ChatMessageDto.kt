package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

/**
 * One message of a chat: role is "user" or "assistant"; an answer carries its numbered sources.
 */
@Serializable
data class ChatMessageDto(
    val role: String,
    val content: String,
    val sources: List<Source> = emptyList(),
)
