package com.cymenex.financerag.ui

class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any>,
) : Function1<Any, Any?> {
    override fun invoke(p1: Any): Any? {
        // The boxed index must be a Number; other types throw ClassCastException.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
