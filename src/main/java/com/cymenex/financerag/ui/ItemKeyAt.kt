package com.cymenex.financerag.ui

/** Lazy-list key lambda: maps an index to the key of the item at that index in [items]. */
internal class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    /**
     * The index must be within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
