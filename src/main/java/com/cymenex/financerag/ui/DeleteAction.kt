/*
 * Click handler that stores one document's file name in a shared MutableState. Invoking it only
 * writes that state.
 */
package com.cymenex.financerag.ui

import androidx.compose.runtime.MutableState
import com.cymenex.financerag.data.Document

internal class DeleteAction(
    private val document: Document,
    private val deleting: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Marks the document as pending deletion.
        deleting.value = document.fileName
    }
}
