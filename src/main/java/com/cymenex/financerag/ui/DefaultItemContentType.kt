/*
 * Content-type function that returns null for every item it is given.
 */
package com.cymenex.financerag.ui

object DefaultItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
