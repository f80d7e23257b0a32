/*
 * Turns a list index into a content type by looking up items[index] and passing that item to
 * contentType.
 */
package com.cymenex.financerag.ui

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Any) -> Any? {
    override fun invoke(index: Any): Any? {
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
