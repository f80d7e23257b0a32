package com.cymenex.financerag.data

/**
 * What an upload reports: progress while the bytes go out, then the stored document or the failure.
 */
sealed interface UploadEvent {
    /** The share of the file sent so far, from 0 to 1. */
    data class Progress(val fraction: Float) : UploadEvent

    data class Done(val document: Document) : UploadEvent

    data class Failed(val message: String) : UploadEvent
}
