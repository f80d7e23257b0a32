package com.cymenex.financerag.ui

import androidx.compose.runtime.Composable

internal class UploadItemContent(
    private val upload: UploadUi,
    private val viewModel: DocumentsViewModel,
) {
    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.lazy.LazyItemScope,
    ) {
        val ui = upload
        val model = viewModel
        // Keyed on the model, so the same dismiss reference survives recompositions until the view
        // model changes.
        val dismiss =
            androidx.compose.runtime.remember(model) {
                model::dismissUpload
            }

        UploadCard(
            ui,
            dismiss,
        )
    }
}
