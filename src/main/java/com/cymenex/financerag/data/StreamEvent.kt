package com.cymenex.financerag.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One event of a streamed answer; on the wire its "type" key names the kind.
 */
@Serializable
sealed interface StreamEvent {
    /** The chat the answer belongs to; a new chat gets its id here. */
    @Serializable @SerialName("chat")
    data class Chat(@SerialName("chat_id") val chatId: Long) : StreamEvent

    /** The next piece of the answer's text. */
    @Serializable @SerialName("token")
    data class Token(val text: String) : StreamEvent

    /** The numbered sources, in the order the answer cites them. */
    @Serializable @SerialName("sources")
    data class Sources(val sources: List<Source>) : StreamEvent

    @Serializable @SerialName("done")
    data object Done : StreamEvent

    @Serializable @SerialName("error")
    data class Error(val message: String) : StreamEvent
}
