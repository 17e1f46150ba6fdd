package com.bradalia.luna.utils

/**
 * The outcome of an operation on a lock or the API: its value, or the error that ended it.
 */
sealed class AuResult<out T> {

    data class Success<out T>(val value: T) : AuResult<T>()

    data class Failure(val error: Throwable) : AuResult<Nothing>()
}
