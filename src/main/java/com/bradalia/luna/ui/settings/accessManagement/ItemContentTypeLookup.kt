package com.bradalia.luna.ui.settings.accessManagement

/**
 * Content type function for items based on lookup from a list.
 */
internal class ItemContentTypeLookup(
    private val lookup: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be below items.size, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = lookup(items[index])
}
