/*
 * Renders OTACheckFailedScreen on its own inside MainTheme and checks that both texts are shown.
 * It then checks that RETRY and CANCEL call onRetry and onFinish once each, in click order, by
 * recording every call in a list. The RuleChain makes hostActivity register the compose rule's
 * bare ComponentActivity with the package manager before that rule launches it.
 */
package com.bradalia.luna.ui.settings.otasetting.view

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.smartres.design.theme.MainTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OTACheckFailedScreenTest {

    /**
     * Not annotated as a rule itself; it runs only through the chain, which fixes its order after
     * hostActivity.
     */
    private val composeRule = createComposeRule()

    // The compose rule launches a bare ComponentActivity, which the app's manifest does not declare:
    // register it with the package manager first.
    private val hostActivity = object : ExternalResource() {
        override fun before() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(hostActivity).around(composeRule)

    @Test
    fun showsTheFailureAndEachButtonCallsItsCallback() {
        val calls = mutableListOf<String>()
        composeRule.setContent {
            MainTheme { OTACheckFailedScreen(onRetry = { calls += "retry" }, onFinish = { calls += "finish" }) }
        }

        composeRule.onNodeWithText("Could not check for updates").assertIsDisplayed()
        composeRule.onNodeWithText("Make sure Bluetooth is on and you are near the lock, then try again.").assertIsDisplayed()
        composeRule.onNodeWithText("RETRY").performClick()
        composeRule.onNodeWithText("CANCEL").performClick()
        // One entry per callback call, so the list checks both the count and the order.
        assertEquals(listOf("retry", "finish"), calls)
    }
}
