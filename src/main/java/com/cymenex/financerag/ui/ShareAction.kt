/*
 * Adapts a String callback so that each call forwards its target to viewModel.share.
 */
package com.cymenex.financerag.ui

internal class ShareAction(private val viewModel: DocumentsViewModel) : (String) -> Unit {
    override fun invoke(target: String) {
        viewModel.share(target)
    }
}
