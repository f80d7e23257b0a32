/*
 * Acts as the listener of Android's SpeechRecognizer: start creates one recognizer on first use
 * and reuses it after that, and each result or error ends the listening. listening and error are
 * Compose state, so a screen that reads them redraws as they change, and only this class sets
 * them. The first heard match goes to onWords. destroy releases the recognizer once its owner is
 * done with it.
 */
package com.cymenex.financerag.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Voice input through Android's SpeechRecognizer; the words it hears go to [onWords]. */
class Listener(private val context: Context, private val onWords: (String) -> Unit) : RecognitionListener {
    /**
     * Set true just before startListening, and false on stop, result or error.
     */
    var listening by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Created on the first start and kept for later ones.
     */
    private var recognizer: SpeechRecognizer? = null

    fun start() {
        val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(this)
            recognizer = it
        }
        // A new attempt clears the previous message.
        error = null
        listening = true
        speech.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM),
        )
    }

    fun stop() {
        recognizer?.stopListening()
        // Cleared here at once, without waiting for a callback.
        listening = false
    }

    fun destroy() = recognizer?.destroy()

    override fun onResults(results: Bundle?) {
        listening = false
        // Only the first match is passed on; a missing bundle or an empty list calls nothing.
        results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let(onWords)
    }

    override fun onError(code: Int) {
        listening = false
        // The code is SpeechRecognizer's error number; for example, ERROR_NO_MATCH shows as "error
        // 7".
        error = "Didn't catch that (error $code)"
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    override fun onReadyForSpeech(params: Bundle?) {}

    override fun onBeginningOfSpeech() {}

    override fun onRmsChanged(rmsdB: Float) {}

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {}

    override fun onPartialResults(partialResults: Bundle?) {}

    override fun onEvent(eventType: Int, params: Bundle?) {}
}
