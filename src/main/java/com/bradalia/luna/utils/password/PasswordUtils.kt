package com.bradalia.luna.utils.password

class PasswordUtils {

    companion object {

        /**
         * The PasswordComponent rules that the password fails, in the order of PasswordComponent.nestedClasses.
         */
        fun missingPasswordComponents(password: String): List<PasswordComponent> =
            PasswordComponent.nestedClasses.filterNot { meets(password, it) }

        /**
         * 0 to 4: 4 when every rule is met, one less for each rule failed, never below 0.
         */
        fun passwordStrength(password: String): Int = (4 - missingPasswordComponents(password).size).coerceAtLeast(0)

        private fun meets(password: String, component: PasswordComponent): Boolean = when (component) {
            PasswordComponent.EightCharactersLong -> password.length >= 8
            PasswordComponent.LowerCaseLetters -> password.any { it.isLowerCase() }
            PasswordComponent.UpperCaseLetters -> password.any { it.isUpperCase() }
            PasswordComponent.Numbers -> password.any { it.isDigit() }
            PasswordComponent.SpecialCharacters -> password.any { !it.isLetterOrDigit() }
        }
    }
}
