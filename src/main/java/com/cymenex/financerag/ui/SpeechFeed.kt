/*
 * Tracks in spoken how much of a growing answer has already been queued, so each call speaks only
 * what is new.
 */
package com.cymenex.financerag.ui

import android.content.Context
import android.speech.tts.TextToSpeech

/** Reads a streamed answer aloud as it grows: each sentence once it is whole, the rest at the end. */
class SpeechFeed(context: Context) {
    private val speech = TextToSpeech(context) {}
    private var spoken = 0

    fun feed(text: String, complete: Boolean) {
        // For example, "Costs fell. Rev" gives end 11, so "Costs fell." is queued and " Rev"
        // waits; with no end mark, end is 0.
        val end = if (complete) text.length else text.lastIndexOfAny(charArrayOf('.', '!', '?', '\n')) + 1
        if (end <= spoken) return
        // QUEUE_ADD plays each piece after the one before it.
        speech.speak(text.substring(spoken, end), TextToSpeech.QUEUE_ADD, null, "answer-$spoken")
        spoken = end
    }

    /** Stops speaking and forgets what was read, for the next answer. */
    fun reset() {
        speech.stop()
        spoken = 0
    }

    fun shutdown() = speech.shutdown()
}
