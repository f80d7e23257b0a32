/*
 * Adapts a String callback so that each call forwards its target to viewModel.unshare.
 */
package com.cymenex.financerag.ui

internal class UnshareAction(private val viewModel: DocumentsViewModel) : (String) -> Unit {
    override fun invoke(target: String) {
        viewModel.unshare(target)
    }
}
