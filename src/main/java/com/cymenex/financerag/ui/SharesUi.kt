package com.cymenex.financerag.ui

/**
 * What the sheet that manages who can read a document is showing: which document it is about, which
 * emails can already read it, whether that is still loading, and any problem found while trying.
 *
 * @property fileName The document being managed.
 * @property emails The emails with access right now.
 * @property isLoading True while the list is loading.
 * @property error The error message, or null.
 */
data class SharesUi(
    val fileName: String,
    val emails: List<String> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
