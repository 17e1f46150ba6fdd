package com.bradalia.luna.utils.viewmodel

import androidx.lifecycle.Observer

/**
 * LiveData content that is handed out once, so an event is not handled again when an observer comes back.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}

/**
 * Observes events, calling the handler with each event's content the first time it is seen.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
