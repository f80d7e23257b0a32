package com.cymenex.financerag.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request body for [FinanceApi.streamAnswer]. */
@Serializable
internal data class GenerateBody(val query: String, @SerialName("top_n") val topN: Int, @SerialName("chat_id") val chatId: Long?)
