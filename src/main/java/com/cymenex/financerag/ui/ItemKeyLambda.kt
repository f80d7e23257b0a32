package com.cymenex.financerag.ui

class ItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any>,
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        // The boxed index must be a Number; toInt truncates any fractional part.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any {
        return key(items[i])
    }
}
