/*
 * Carries a file name and user email, serialized under the snake_case keys file_name and
 * user_email.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ShareBody(
    @SerialName("file_name") val fileName: String,
    @SerialName("user_email") val userEmail: String,
)
