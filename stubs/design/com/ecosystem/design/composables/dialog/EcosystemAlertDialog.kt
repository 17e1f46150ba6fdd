// Stand-in for the design-system library (not served): the members this app calls, written from their callers.
package com.ecosystem.design.composables.dialog

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Dialog with a title, a text and one confirm button. Dismissing it outside counts as confirming.
 */
@Composable
fun EcosystemAlertDialog(titleRes: Int, contentRes: Int, confirmRes: Int, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onConfirm,
        title = { Text(text = stringResource(id = titleRes)) },
        text = { Text(text = stringResource(id = contentRes)) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(text = stringResource(id = confirmRes)) }
        },
    )
}
