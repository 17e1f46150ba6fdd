/*
 * Screen in the forgot-password flow where the user types a new password twice and submits it.
 * Both text fields send their current contents to the view model after every edit. The view model
 * answers through a LiveData of ViewModelResult, which onViewCreated observes. Processing shows
 * the spinner, and Failure hides it and shows an error bar. Success carries a ViewState that
 * renderViewState turns into the submit button's enabled state, the two colour bars, a message or
 * navigation onward. The binding is assigned in onCreateView, so the listeners and the observer
 * depend on that running first.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.bradalia.luna.R
import com.bradalia.luna.databinding.FragmentForgotPasswordNewPasswordBinding
import com.bradalia.luna.ui.BaseFragment
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel.ForgotPasswordModifyPasswordViewModel
import com.bradalia.luna.ui.firstRun.forgotPasswordFlow.viewmodel.ForgotPasswordModifyPasswordViewModelFactory
import com.bradalia.luna.utils.libextensions.Lunabar
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.google.android.material.snackbar.Snackbar
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ForgotPasswordSetNewPasswordFragment : BaseFragment() {
    /**
     * Scoped to this fragment through viewModels and created by the factory, which takes no
     * arguments, the first time it is read.
     */
    private val viewModel: ForgotPasswordModifyPasswordViewModel by viewModels {
        ForgotPasswordModifyPasswordViewModelFactory()
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentForgotPasswordNewPasswordBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentForgotPasswordNewPasswordBinding.inflate(inflater, container, false)

        // Each watcher sends both fields: its own edited text plus the other field's current text.
        // Validation therefore always sees the full pair, whichever field changed.
        binding.passwordEntry.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.passwordChanged(s, binding.passwordEntryAgain.text)
            }
            override fun beforeTextChanged(s: CharSequence?, start:Int, count:Int, after:Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        binding.passwordEntryAgain.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                viewModel.passwordChanged(binding.passwordEntry.text, s)
            }
            override fun beforeTextChanged(s: CharSequence?, start:Int, count:Int, after:Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // A click does not show the spinner here; the spinner appears only when the view model
        // emits Processing.
        binding.submitNewPassword.setOnClickListener { submitNewPassword() }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the
        // callbacks never touch a binding whose views are gone.
        viewModel.getViewState.observe(viewLifecycleOwner) { viewResult ->
            when (viewResult) {
                is ViewModelResult.Processing -> binding.modifyPasswordSpinner.visibility =
                    View.VISIBLE
                is ViewModelResult.Success -> renderViewState(view, viewResult.value)
                is ViewModelResult.Failure -> showModifyFailure(viewResult)
            }
        }
    }

    /**
     * Hides the spinner that Processing showed and reports the failure on the screen's coordinator
     * layout, logging the error as well.
     */
    private fun showModifyFailure(failure: ViewModelResult.Failure) {
        logger.error("get view state fail: ${failure.error}")
        binding.modifyPasswordSpinner.visibility = View.INVISIBLE
        Lunabar.with(binding.coordinatorLayout)
            .message(R.string.modify_password_operation_failed)
            .show()
    }

    private fun renderViewState(view: View, viewState: ForgotPasswordModifyPasswordViewModel.ViewState) {
        when (viewState) {
            is ForgotPasswordModifyPasswordViewModel.ViewState.PasswordOk -> {
                // Submit is enabled only when both flags are true. For example, a valid first
                // entry with an invalid repeat leaves the button disabled.
                binding.submitNewPassword.isEnabled = viewState.passwordValidate && viewState.passwordAgainValidate
                updatePasswordStrength(viewState.passwordValidate, viewState.passwordAgainValidate)
            }

            is ForgotPasswordModifyPasswordViewModel.ViewState.ModifyPasswordSuccess -> {
                binding.modifyPasswordSpinner.visibility = View.INVISIBLE
                Lunabar.with(binding.coordinatorLayout)
                    .message(R.string.password_changed)
                    .show()
                // The bar is shown just before navigating away, and it belongs to this fragment's
                // coordinator layout.
                Navigation.findNavController(view).navigate(ForgotPasswordSetNewPasswordFragmentDirections.actionModifyPasswordSuccess())
            }

            is ForgotPasswordModifyPasswordViewModel.ViewState.ModifyPasswordError -> {
                binding.modifyPasswordSpinner.visibility = View.INVISIBLE
                Lunabar.with(binding.coordinatorLayout).message(R.string.modify_password_operation_failed).show()
            }
            is ForgotPasswordModifyPasswordViewModel.ViewState.PasswordNotSame-> {
                // Unlike the other error states, this one leaves the spinner's visibility
                // unchanged.
                Lunabar.with(binding.coordinatorLayout).message(R.string.forgot_password_not_same).duration(Snackbar.LENGTH_LONG).show()
            }
            is ForgotPasswordModifyPasswordViewModel.ViewState.PasswordNotMatchRules-> {
                binding.modifyPasswordSpinner.visibility = View.INVISIBLE
                Lunabar.with(binding.coordinatorLayout).message(R.string.enter_valid_password).duration(Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Sends both entries as plain strings. The result comes back later through getViewState rather
     * than as this call's return value.
     */
    private fun submitNewPassword() = viewModel.modifyPassword(binding.passwordEntry.text.toString(), binding.passwordEntryAgain.text.toString())

    /**
     * Each flag picks its colour on its own: green when valid, red otherwise. The second condition
     * is written negated, but it maps the colours the same way.
     */
    private fun updatePasswordStrength(passwordValid: Boolean, passwordAgainValid: Boolean) {
        val passwordStrengthLevelColor = if (passwordValid) R.color.aug_green else R.color.aug_red
        binding.changePassPasswordStrengthColor.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                passwordStrengthLevelColor
            )
        )
        val againPwdStrengthLevelColor = if (!passwordAgainValid) R.color.aug_red else R.color.aug_green
        binding.changePassPasswordAgainStrengthColor.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                againPwdStrengthLevelColor
            )
        )
    }

    companion object {
        /**
         * The logger is named by the class's simple name, not its fully qualified name.
         */
        val logger: Logger = LoggerFactory.getLogger(ForgotPasswordSetNewPasswordFragment::class.java.simpleName)
    }

}
