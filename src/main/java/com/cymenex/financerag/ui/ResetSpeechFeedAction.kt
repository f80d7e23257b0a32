package com.cymenex.financerag.ui

import androidx.compose.runtime.MutableState

/** Resets the read-aloud feed and clears the streamed-message id together. */
internal class ResetSpeechFeedAction(
    private val feed: SpeechFeed,
    private val streamedId: MutableState<Long?>
) : () -> Unit {
    /**
     * Both steps always run together, so the feed and the id reset at once.
     */
    override fun invoke() {
        feed.reset()
        streamedId.value = null
    }
}
