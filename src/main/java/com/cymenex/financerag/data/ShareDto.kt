/*
 * Holds one share entry, whose email becomes null when the input omits it.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareDto(
    val email: String? = null,
)
