package com.cymenex.financerag.ui

/**
 * Gives every item the same null content type, so all items count as one kind.
 */
object DefaultItemContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
