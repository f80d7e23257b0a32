/*
 * Wraps a JSON object whose documents array holds Document entries.
 */
package com.cymenex.financerag.data

import kotlinx.serialization.Serializable

@Serializable
data class DocumentList(val documents: List<Document>)
