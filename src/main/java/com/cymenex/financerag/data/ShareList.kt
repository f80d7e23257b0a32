/*
 * Wraps the ShareDto entries under a required shares key when serialized.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareList(val shares: List<ShareDto>)
