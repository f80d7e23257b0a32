/*
 * Holds the documents screen's state in one StateFlow and changes it only by copy-on-update, so
 * the screen just reads state. refresh loads the list, upload turns an upload event stream into
 * the card and refreshes once the file is stored, and delete refreshes after a removal goes
 * through. The shares sheet works on the file that openShares put into shares; opening, share and
 * unshare all run through changeShares, which makes the change and then reloads the emails. A
 * failure lands in the screen-wide error, the upload card or the sheet, depending on which action
 * caused it.
 */
package com.cymenex.financerag.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cymenex.financerag.data.Document
import com.cymenex.financerag.data.FinanceApi
import com.cymenex.financerag.data.UploadEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** An upload as its card shows it: progress from 0 to 1, then done or the error. */
data class UploadUi(val fileName: String, val progress: Float = 0f, val done: Boolean = false, val error: String? = null)

/**
 * All of the screen's state; upload and shares stay null while their card or sheet is closed.
 */
data class DocumentsUiState(
    val documents: List<Document> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val upload: UploadUi? = null,
    val shares: SharesUi? = null,
)

class DocumentsViewModel(private val api: FinanceApi) : ViewModel() {
    private val mutableState = MutableStateFlow(DocumentsUiState())
    val state: StateFlow<DocumentsUiState> = mutableState.asStateFlow()

    /**
     * Sets the screen-wide error; refresh and delete use it as their failure handler.
     */
    private fun fail(message: String) = mutableState.update { it.copy(error = message) }

    fun refresh() {
        // Clearing error here means a message lasts only until the next reload starts.
        mutableState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val documents = attempt(::fail) { api.documents() }
            // When the call fails, the null result keeps the list already shown rather than
            // emptying it; loading ends either way.
            mutableState.update { it.copy(documents = documents ?: it.documents, isLoading = false) }
        }
    }

    /** Uploads the file; its card follows the upload, and the list is refreshed once it is stored. */
    fun upload(name: String, bytes: ByteArray, source: String) {
        // A fresh card at progress 0 replaces any earlier upload's card.
        mutableState.update { it.copy(upload = UploadUi(name)) }
        viewModelScope.launch {
            // A failure that doesn't arrive as a Failed event also shows on the card, not in the
            // screen-wide error.
            attempt({ message -> mutableState.update { it.copy(upload = UploadUi(name, error = message)) } }) {
                api.uploadPdf(name, bytes, source).collect { event ->
                    val upload = when (event) {
                        is UploadEvent.Progress -> UploadUi(name, event.fraction)
                        is UploadEvent.Done -> UploadUi(name, 1f, done = true)
                        is UploadEvent.Failed -> UploadUi(name, error = event.message)
                    }
                    mutableState.update { it.copy(upload = upload) }
                    // The list reloads only on Done, so a failed upload leaves it as it was.
                    if (event is UploadEvent.Done) refresh()
                }
            }
        }
    }

    fun dismissUpload() = mutableState.update { it.copy(upload = null) }

    fun delete(fileName: String) {
        // The list reloads only when the delete gives a non-null result; on failure the message
        // shows and the list stays.
        viewModelScope.launch { attempt(::fail) { api.deleteDocument(fileName) }?.let { refresh() } }
    }

    fun openShares(fileName: String) {
        mutableState.update { it.copy(shares = SharesUi(fileName)) }
        // An empty change just loads the file's current shares into the newly opened sheet.
        changeShares {}
    }

    /**
     * Only the added email is trimmed; unshare passes its email as given.
     */
    fun share(email: String) = changeShares { api.share(it, email.trim()) }

    fun unshare(email: String) = changeShares { api.unshare(it, email) }

    fun closeShares() = mutableState.update { it.copy(shares = null) }

    /** Makes [change] to the open sheet's document, then lists its shares again. */
    private fun changeShares(change: suspend (String) -> Unit) {
        // With no sheet open there is no file to act on, so nothing happens.
        val fileName = state.value.shares?.fileName ?: return
        updateShares { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val emails = attempt({ message -> updateShares { it.copy(isLoading = false, error = message) } }) {
                // The change runs before the reload, so the listed emails already reflect it; if
                // the change throws, the reload is skipped too.
                change(fileName)
                api.shares(fileName)
            }
            if (emails != null) updateShares { it.copy(emails = emails, isLoading = false) }
        }
    }

    /**
     * Applies change only while a sheet is open, so a result that arrives after closeShares is
     * dropped rather than reopening the sheet.
     */
    private fun updateShares(change: (SharesUi) -> SharesUi) =
        mutableState.update { state -> state.copy(shares = state.shares?.let(change)) }
}
