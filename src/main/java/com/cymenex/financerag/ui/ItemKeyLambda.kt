/*
 * Turns a list index into a key by looking up items[index] and passing that item to key.
 */
package com.cymenex.financerag.ui

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Any) -> Any {
    override fun invoke(index: Any): Any {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any {
        return key(items[i])
    }
}
