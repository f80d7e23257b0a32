package com.cymenex.financerag.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A retrieved passage that an answer cites: its document, the page it stands on, and its text.
 */
@Serializable
data class Source(
    @SerialName("file_name") val fileName: String,
    val page: Int = 0,
    val text: String = "",
)
