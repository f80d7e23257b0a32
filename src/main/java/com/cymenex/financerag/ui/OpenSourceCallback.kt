package com.cymenex.financerag.ui

import androidx.compose.runtime.MutableState
import com.cymenex.financerag.data.Source

/** Stores the given source and its number as the open source. */
internal class OpenSourceCallback(
    private val openSource: MutableState<Pair<Int, Source>?>
) : (Int, Source) -> Unit {
    /**
     * This replaces any source already open. The number stays paired with its source.
     */
    override fun invoke(number: Int, source: Source) {
        openSource.value = number to source
    }
}
