package com.bradalia.luna.utils.viewmodel

/**
 * The state of a view model's operation, as its screen observes it.
 */
sealed class ViewModelResult<out T> {

    /** Running; the tag tells which operation. */
    data class Processing(val tag: Any? = null) : ViewModelResult<Nothing>()

    data class Success<out T>(val value: T) : ViewModelResult<T>()

    data class Failure(val cause: Throwable?, val error: Any? = null) : ViewModelResult<Nothing>()
}
