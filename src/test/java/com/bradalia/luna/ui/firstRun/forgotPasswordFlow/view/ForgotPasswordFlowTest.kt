/*
 * Drives the forgot-password activity through its navigation graph against a test server, the way
 * a user would: typing into fields one character at a time, pressing buttons and reading the nav
 * host's current destination. Helpers look views up inside whichever fragment is the nav host's
 * primary one, so each call sees the screen showing at that moment. The test server records the
 * codes it issues per phone number or email, and the tests read those codes back to enter them.
 * WeChat sign-in is simulated by sending an auth response to the app's entry activity and then
 * starting that activity by hand.
 */
package com.bradalia.luna.ui.firstRun.forgotPasswordFlow.view

import android.os.Bundle
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.navigation.fragment.NavHostFragment
import com.aaecosys.apac_leo.wxapi.WXEntryActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.bradalia.luna.R
import com.bradalia.luna.TestServer
import com.bradalia.luna.idle
import com.bradalia.luna.shows
import com.bradalia.luna.ui.startup.LandingPage
import com.bradalia.luna.waitFor
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordFlowTest {

    @get:Rule
    val server = TestServer()
    /**
     * Built once per test instance, so each test starts on the first screen of the flow; setup()
     * takes it through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
    /**
     * The form the test server keys codes by: the tests type the number without the "+86" prefix,
     * as verifyPhone does, and look codes up under this form.
     */
    private val phone = "+8613912345678"

    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.forgot_password_nav_host) as NavHostFragment
    private fun at() = host().navController.currentDestination!!.id
    /**
     * Looks the id up in the nav host's primary fragment, so the same id, such as validation_send,
     * resolves to the button on whichever screen is showing.
     */
    private fun <T : android.view.View> view(id: Int): T = host().childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)
    private fun type(id: Int, typed: String) = view<EditText>(id).run {
        text.clear()
        // Each character is inserted at the cursor, so a formatter that rewrites the text and
        // moves the cursor sees the same edits as real typing; coerceAtLeast(0) covers a
        // selectionStart of -1 when the field has no cursor.
        typed.forEach { text.insert(selectionStart.coerceAtLeast(0), it.toString()) }
        idle()
    }
    private fun click(id: Int) = view<Button>(id).performClick().also { idle() }
    private fun shows(@StringRes text: Int) = shows(activity.getString(text), activity.window.decorView)
    /**
     * Reads the text of the most recent dialog, which must be a MaterialDialog with a content
     * view.
     */
    private fun dialogText() = (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString()

    private fun sendCodeTo(number: String) {
        type(R.id.container_phone_entry, number)
        click(R.id.validation_send)
    }

    /**
     * Brings the flow to the verify-account screen: the eleven digits are sent as a phone number,
     * the one code the server logged for it is entered, and the step ends once navigation arrives.
     */
    private fun verifyPhone() {
        sendCodeTo("13912345678")
        waitFor { server.codes(phone).size == 1 }
        type(R.id.validation_entry, server.codes(phone)[0])
        click(R.id.next_button)
        waitFor { at() == R.id.verify_account }
    }

    private fun wechatAnswers(code: String) {
        // A SendAuth response carrying the given code is packed into a bundle and sent to the
        // app's WXEntryActivity.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), MMessageActV2.Args().apply {
            targetPkgName = activity.packageName
            targetClassName = WXEntryActivity::class.java.name
            bundle = Bundle().apply {
                SendAuth.Resp().apply { this.code = code; state = "ForgotPasswordVerifyAccountFragment" }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        // Sending only records the started intent, because Robolectric does not launch it; the
        // entry activity is therefore built from that intent so the response is delivered.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        idle()
    }

    @Test
    fun aSeededPhoneThenItsEmailThenAStrongPasswordTwiceChangeThePassword() {
        type(R.id.container_phone_entry, "1391234567")
        // Ten digits are grouped 3-4-3, and the send button stays off until the number is
        // complete.
        assertEquals("139 1234 567", view<EditText>(R.id.container_phone_entry).text.toString())
        assertFalse(view<Button>(R.id.validation_send).isEnabled)
        type(R.id.container_phone_entry, "13912345678")
        assertEquals("139 1234 5678", view<EditText>(R.id.container_phone_entry).text.toString())
        // After the eleventh digit the text is 13 characters long, and the cursor sits at its end.
        assertEquals(13, view<EditText>(R.id.container_phone_entry).selectionStart)
        // Deleting the space at index 3, with the cursor just after it, must also take the digit
        // before it: 13912345678 loses its 9, and the remaining ten digits regroup as 131 2345
        // 678.
        view<EditText>(R.id.container_phone_entry).run { setSelection(4); text.delete(3, 4) }
        idle()
        assertEquals("131 2345 678", view<EditText>(R.id.container_phone_entry).text.toString())
        type(R.id.container_phone_entry, "13912345678")
        click(R.id.validation_send)
        // Once the code is sent, the button shows a countdown starting at 60s and is disabled.
        waitFor { server.codes(phone).size == 1 && view<Button>(R.id.validation_send).text == "60s" }
        assertFalse(view<Button>(R.id.validation_send).isEnabled)
        // Advancing the main looper by 61 seconds runs the countdown out, after which the button
        // offers sending again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(activity.getString(R.string.input_phone_validation_send), view<Button>(R.id.validation_send).text)
        assertTrue(view<Button>(R.id.validation_send).isEnabled)
        type(R.id.validation_entry, server.codes(phone)[0])
        click(R.id.next_button)
        waitFor { at() == R.id.verify_account }

        type(R.id.email_entry, "li@example.com")
        click(R.id.validation_send)
        waitFor { server.codes("li@example.com").size == 1 }
        type(R.id.validation_entry, server.codes("li@example.com")[0])
        click(R.id.next_button)
        waitFor { at() == R.id.set_new_password }

        // A weak password typed into both fields keeps submit disabled, even though the two
        // entries match.
        type(R.id.password_entry, "lotus gate")
        type(R.id.password_entry_again, "lotus gate")
        assertFalse(view<Button>(R.id.submit_new_password).isEnabled)
        type(R.id.password_entry, "Lotus#Gate99")
        // Strong but different entries are let through to submit, which then shows the not-same
        // message.
        type(R.id.password_entry_again, "Lotus#Gate98")
        click(R.id.submit_new_password)
        assertTrue(shows(R.string.forgot_password_not_same))
        type(R.id.password_entry_again, "Lotus#Gate99")
        click(R.id.submit_new_password)
        // the server logs the change before its answer reaches the app
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Success leaves the flow for the landing page.
        assertEquals(LandingPage::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The new password is then used to sign in to the test server.
        server.signIn("li@example.com", "Lotus#Gate99")
    }

    @Test
    fun anUnknownPhoneAWrongCodeAndAnExpiredCodeShowTheirMessages() {
        // A number the server has no account for is rejected with its own message.
        sendCodeTo("13900000000")
        waitFor { shows(R.string.validate_phone_number_not_in_system) }

        // A lifetime of zero makes the next code expire as soon as it is issued. The property is
        // process-wide, so it is cleared in finally even if the wait fails, and later sends are
        // not affected.
        System.setProperty("stub.codeLifetimeSeconds", "0")
        try {
            sendCodeTo("13912345678")
            waitFor { server.codes(phone).size == 1 }
        } finally {
            System.clearProperty("stub.codeLifetimeSeconds")
        }
        type(R.id.validation_entry, server.codes(phone)[0])
        click(R.id.next_button)
        waitFor { shows(R.string.validate_code_expired) }
        // Picks a code that is sure to differ from the issued one: 000000, unless that is the
        // issued code, in which case 111111.
        type(R.id.validation_entry, "000000".takeIf { it != server.codes(phone)[0] } ?: "111111")
        click(R.id.next_button)
        waitFor { shows(R.string.validate_code_error) }
        // Both failures leave the flow on the verify-phone screen.
        assertEquals(R.id.verify_phone, at())
    }

    @Test
    fun anUnknownEmailFailsAndWechatIsMissingOrMustBeLinkedToTheAccount() {
        verifyPhone()
        type(R.id.email_entry, "ada@example.com")
        click(R.id.validation_send)
        waitFor { shows(R.string.validate_email_not_in_system) }

        // Before any WeChat response arrives, the button shows the not-installed dialog.
        click(R.id.login_wechat)
        assertEquals(activity.getString(R.string.third_party_uninstall_error), dialogText())
        // A code linked to nobody shows the not-linked dialog, and the ada code shows the
        // link-email dialog with the brand name filled in. Only the li code moves on to the
        // new-password screen.
        wechatAnswers("wx-code-nobody")
        waitFor { dialogText() == activity.getString(R.string.not_linked_third_party) }
        wechatAnswers("wx-code-ada")
        waitFor { dialogText() == activity.getString(R.string.forgot_password_link_email, activity.getString(R.string.brand_name)) }
        wechatAnswers("wx-code-li")
        waitFor { at() == R.id.set_new_password }
    }
}
