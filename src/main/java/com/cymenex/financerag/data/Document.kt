/*
 * Holds one document's metadata, mapped from snake_case JSON keys.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only file_name must be present; absent keys take these defaults.
 */
@Serializable
data class Document(
    @SerialName("file_name") val fileName: String,
    val source: String = "",
    @SerialName("chunk_count") val chunkCount: Int = 0,
    @SerialName("is_owner") val isOwner: Boolean = false,
)
