package com.cymenex.financerag.ui

/** Lazy-list content-type lambda: maps an index to the content type of the item at that index in [items]. */
internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    /**
     * The index must be within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
