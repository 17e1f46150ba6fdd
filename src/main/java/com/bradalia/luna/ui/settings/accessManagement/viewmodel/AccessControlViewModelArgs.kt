package com.bradalia.luna.ui.settings.accessManagement.viewmodel

/**
 * Whose access the access screens show.
 */
class AccessControlViewModelArgs {
    data class RegisteredUserArgs(val houseId: String, val userId: String)
}
