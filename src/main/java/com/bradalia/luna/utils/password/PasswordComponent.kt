/*
 * Defines the password rules as singleton objects and collects them by reflection, so a new nested
 * object joins the list automatically.
 */
package com.bradalia.luna.utils.password

import kotlin.reflect.full.isSubclassOf

sealed class PasswordComponent {

    object EightCharactersLong : PasswordComponent()
    object LowerCaseLetters : PasswordComponent()
    object UpperCaseLetters : PasswordComponent()
    object Numbers : PasswordComponent()
    object SpecialCharacters : PasswordComponent()

    companion object {

        /**
         * `mapNotNull` drops nested subclasses that are not objects, because their
         * `objectInstance` is null.
         */
        val nestedClasses: List<PasswordComponent> = PasswordComponent::class.nestedClasses
            .filter { it.isSubclassOf(PasswordComponent::class) }
            .mapNotNull { it.objectInstance }
            .filterIsInstance<PasswordComponent>()
    }
}
