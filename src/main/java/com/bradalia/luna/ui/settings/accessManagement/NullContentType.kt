package com.bradalia.luna.ui.settings.accessManagement

/**
 * Content type function for items in a list that always returns null.
 */
internal object NullContentType : (Any?) -> Any? {
    /**
     * Every item reports the same null type, so all rows share one reuse pool.
     */
    override fun invoke(unused: Any?): Any? = null
}
