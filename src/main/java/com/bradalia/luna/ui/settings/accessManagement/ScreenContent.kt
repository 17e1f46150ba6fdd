/*
 * Builds the screen body: a full-size ConstraintLayout on the theme's primary background, whose
 * content ConstraintLayoutContent composes. The state holders, view model and row callback pass
 * straight through, and the only addition is the ConstraintLayoutScope that ConstraintLayout
 * provides as this.
 */
package com.bradalia.luna.ui.settings.accessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import com.bradalia.luna.model.accessv2.FingerprintResponse
import com.bradalia.luna.ui.settings.accessManagement.fingerprint.FingerprintListViewModel
import com.smartres.design.theme.MainTheme

/**
 * Content of the screen shown inside the [Scaffold].
 */
internal class ScreenContent(
    private val lockUpperLimitShown: MutableState<Boolean>,
    private val fingerprintUpperLimitShown: MutableState<Boolean>,
    private val networkErrorShown: MutableState<Boolean>,
    private val serverErrorShown: MutableState<Boolean>,
    private val operationErrorShown: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>,
    private val viewModel: FingerprintListViewModel,
    private val fingerprintList: MutableState<List<FingerprintResponse>>,
    private val fingerprintButtonVisible: MutableState<Boolean>,
    private val enterFingerprint: (String, String) -> Unit,
    private val loading: MutableState<Boolean>
) {
    @Composable
    fun content(innerPadding: PaddingValues) {
        val containerModifier = Modifier
            .fillMaxSize()
            .background(MainTheme.colors.backgroundPrimary)

        // Inside this block, this is the ConstraintLayoutScope, which ConstraintLayoutContent
        // needs to create refs and call constrainAs.
        ConstraintLayout(modifier = containerModifier) {
            // A new ConstraintLayoutContent is built on every run of this block; it holds nothing
            // beyond the references it is given.
            ConstraintLayoutContent(
                this,
                lockUpperLimitShown,
                fingerprintUpperLimitShown,
                networkErrorShown,
                serverErrorShown,
                operationErrorShown,
                refreshing,
                viewModel,
                fingerprintList,
                fingerprintButtonVisible,
                enterFingerprint,
                loading
            ).content()
        }
    }
}
