package com.cymenex.financerag.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class UploadItemContent(
    private val upload: UploadUi,
    private val viewModel: DocumentsViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Keyed on the view model, so the same dismiss reference survives recompositions until it
        // changes.
        val dismiss = remember(viewModel) { viewModel::dismissUpload }
        UploadCard(upload, dismiss)
    }
}
