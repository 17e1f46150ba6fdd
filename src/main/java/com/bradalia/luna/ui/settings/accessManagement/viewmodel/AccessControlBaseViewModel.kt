/*
 * Lets the access screens ask their host to open a credential screen. openCurrentFragment wraps
 * the target in an Event and posts it on a LiveData that the host observes. The wrapper's subclass
 * says which screen to open, and its deviceId says which lock.
 */
package com.bradalia.luna.ui.settings.accessManagement.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bradalia.luna.utils.viewmodel.Event

/**
 * The access screens' events for their host: which screen of a lock's credentials to open.
 */
class AccessControlBaseViewModel : ViewModel() {

    private val event = MutableLiveData<Event<AccessManagementEvent>>()
    val accessManagementEvent: LiveData<Event<AccessManagementEvent>> = event

    fun openCurrentFragment(wrapper: Wrapper) {
        // Assigning value directly must happen on the main thread.
        event.value = Event(AccessManagementEvent.CurrentFragmentEvent(wrapper))
    }

    sealed class AccessManagementEvent {
        class CurrentFragmentEvent(val wrapper: Wrapper) : AccessManagementEvent()
    }

    sealed class Wrapper(val deviceId: String) {
        class AccessEntryCodeWrapper(deviceId: String) : Wrapper(deviceId)
        class AccessDistressCodeWrapper(deviceId: String) : Wrapper(deviceId)
        class AccessFingerListRegisteredWrapper(deviceId: String) : Wrapper(deviceId)
    }
}
