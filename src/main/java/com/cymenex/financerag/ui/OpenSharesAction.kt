/*
 * Click handler that passes one document's file name to the view model's openShares.
 */
package com.cymenex.financerag.ui

import com.cymenex.financerag.data.Document

internal class OpenSharesAction(
    private val viewModel: DocumentsViewModel,
    private val document: Document,
) : () -> Unit {
    override fun invoke() {
        viewModel.openShares(document.fileName)
    }
}
