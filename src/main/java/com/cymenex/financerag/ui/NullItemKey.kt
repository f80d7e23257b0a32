package com.cymenex.financerag.ui

/** Lazy-list lambda that returns null for every item. */
internal object NullItemKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so null items also give null.
     */
    override fun invoke(item: Any?): Any? = null
}
