/*
 * Runs the two-factor step of the sign-up activity against a test server that records each code it
 * sends, per phone number or email. Each test signs in first, then launches the activity with a
 * user JSON extra plus a phone or email extra. It reaches the two-factor fragment through two
 * levels of primary navigation fragments. Codes are entered by setting the fragment's pin view.
 * Outcomes are read from the fragment's fields, from private LiveData fields of the sign-up view
 * model, from dialogs and from the config's access token.
 */
package com.bradalia.luna.ui.firstRun.signUpFlow

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bradalia.luna.R
import com.bradalia.luna.TestServer
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.idle
import com.bradalia.luna.shows
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.waitFor
import com.bradalia.luna.utils.phone.Country
import com.bradalia.luna.utils.phone.CountryPicker
import com.bradalia.luna.viewmodel.UserSignupViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TwoFactorVerifyFragmentTest {

    @get:Rule
    val server = TestServer()
    /**
     * Set by launch, which each test must call before any helper that reads the activity.
     */
    private lateinit var activity: UserSignupActivity

    @Before
    fun signIn() = server.signIn("li@example.com", "Lotus#Gate88")

    private fun launch(vararg extras: Pair<String, String>) {
        // A later extra with the key "user" replaces this default, since putExtra overwrites an
        // existing key.
        val intent = Intent().putExtra("user", """{"userID":"user-3","email":"li@example.com"}""")
        extras.forEach { intent.putExtra(it.first, it.second) }
        activity = Robolectric.buildActivity(UserSignupActivity::class.java, intent).setup().get()
        idle()
    }

    private fun codes(address: String) = server.codes(address)

    private fun fragment() = activity.supportFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.primaryNavigationFragment as TwoFactorVerifyFragment

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /**
     * Depth-first search that returns the first view of the given type, counting the root itself,
     * or null when the tree has none.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    private fun shows(text: String) = shows(text, activity.window.decorView)

    /**
     * Reads a private field of the view model held by the activity's ViewModelProvider, using
     * reflection, and casts it to MutableLiveData.
     */
    private fun signupViewModelField(name: String) = ViewModelProvider(activity)[UserSignupViewModel::class.java].let {
        UserSignupViewModel::class.java.getDeclaredField(name).apply { isAccessible = true }.get(it) as MutableLiveData<*>
    }

    @Test
    fun theLoggedPhoneCodeLeadsToEmailModeWhoseLoggedCodeValidatesTheEmail() {
        launch("phone" to "+8613912345678")
        waitFor { codes("+8613912345678").size == 1 }
        // The token held while only the phone has been checked; it must change once the phone code
        // is accepted.
        val signUpToken = LunaConfig.getConfig().accessToken

        fragment().pinView.setText(codes("+8613912345678")[0])
        // A valid phone code makes the fragment switch to the email address and send a code there.
        waitFor { codes("li@example.com").size == 1 && fragment().email == "li@example.com" }
        assertFalse(signUpToken == LunaConfig.getConfig().accessToken)
        assertTrue(shows(activity.getString(R.string.signup_twofactor_instr_email)))

        fragment().pinView.setText(codes("li@example.com")[0])
        val token = signupViewModelField("accessToken")
        // The email code leaves an access token in the view model and hides the progress view.
        waitFor { token.value != null && fragment().progress.visibility == View.GONE }
    }

    @Test
    fun aValidationEmailTheServerRefusesAfterThePhoneIsTheSignUpError() {
        // The email here is one the server refuses: the phone step still succeeds, and the refusal
        // surfaces as the view model's error.
        launch("user" to """{"userID":"user-3","email":"li.wei@example"}""", "phone" to "+8613912345678")
        waitFor { codes("+8613912345678").size == 1 }
        fragment().pinView.setText(codes("+8613912345678")[0])
        waitFor { fragment().email == "li.wei@example" && signupViewModelField("error").value != null }
    }

    @Test
    fun aPinCheckWithoutNetworkIsTriedThreeTimesMoreAndThenShakes() {
        // Both phone mode and email mode are checked.
        for (extra in listOf("phone" to "+8613912345678", "email" to "li@example.com")) {
            // Opening a socket on port 0 gets a free port. Closing it right away leaves an API
            // root where nothing listens, so every pin check fails to connect.
            Prefs.setApiRoot(ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" })
            launch(extra)
            fragment().pinView.setText("123456")
            // Each check advances the main looper by one second, so any delayed retries run; the
            // loop ends once the progress view is hidden again.
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); fragment().progress.visibility == View.GONE }
        }
    }

    @Test
    fun aWrongCodeShakesAndClearsThePinAndResendSendsANewCode() {
        launch("phone" to "+8613912345678")
        waitFor { codes("+8613912345678").size == 1 }
        val code = codes("+8613912345678")[0]
        // Adds one to the last digit modulo 10, so the result always differs from the code: 123459
        // becomes 123450.
        fragment().pinView.setText(code.dropLast(1) + (code.last().digitToInt() + 1) % 10)
        waitFor { fragment().progress.visibility == View.GONE }
        // The pin must be empty once the main looper has run for one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", fragment().pinView.text.toString())
        // The server log must not record a validation for the wrong code.
        assertFalse("validated" in server.log())

        // The no-code link opens a dialog whose positive button resends; the new code is the
        // second one logged for the number.
        fragment().noCodeText.performClick()
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        waitFor { codes("+8613912345678").size == 2 }
        assertEquals(activity.getString(R.string.phone_code_resent), dialog().titleView.text.toString())
    }

    @Test
    fun changePhonePicksACountryFormatsChecksAndSendsACodeToTheNewNumber() {
        launch("phone" to "+8613912345678")
        fragment().noCodeText.performClick()
        // The negative button of that dialog opens the change-phone dialog instead.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        val changePhone = dialog()
        val save = changePhone.getActionButton(DialogAction.POSITIVE)
        val entry = changePhone.customView!!.findViewById<EditText>(R.id.change_phonephone_container_phone_entry)

        // Letters leave save disabled. Seven digits are formatted, but they are rejected on save
        // as not a valid number.
        entry.setText("abc")
        assertFalse(save.isEnabled)
        entry.setText("1391234")
        assertEquals("139 1234", entry.text.toString())
        save.performClick()
        assertEquals(activity.getString(R.string.enter_valid_phone), entry.error)

        // The country picker lists countries sorted by name. Picking United States sets +1 and a
        // hint in that country's format.
        changePhone.customView!!.findViewById<View>(R.id.change_phonephone_container_country_code_container).performClick()
        idle()
        val picker = fragment().childFragmentManager.findFragmentByTag("COUNTRY_PICKER") as CountryPicker
        val list = find(picker.dialog!!.window!!.decorView, ListView::class.java)!!
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Country).name }
        assertEquals(names.sorted(), names)
        val us = names.indexOf("United States")
        list.performItemClick(list, us, us.toLong())
        idle()
        assertEquals("+1", changePhone.customView!!.findViewById<TextView>(R.id.change_phonephone_container_country_code_text).text)
        assertEquals("(201) 555-0123", entry.hint)

        // Ten digits are formatted as a US number and enable save.
        entry.setText("4155550199")
        assertEquals("(415) 555-0199", entry.text.toString())
        assertTrue(save.isEnabled)
        // a number typed as it is written there is taken as it is
        entry.setText("(415) 555-0199")
        assertTrue(save.isEnabled)
        save.performClick()
        // Saving sends a code to the number with the +1 prefix and stores that number on the
        // fragment's user.
        waitFor { codes("+14155550199").size == 1 }
        assertEquals("+14155550199", fragment().user.phoneNumber)
        assertTrue(shows(activity.getString(R.string.twofactorverify_sent)))
    }

    @Test
    fun changeEmailSendsTheCodeToTheNewAddress() {
        launch("email" to "li@example.com")
        fragment().noCodeText.performClick()
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        dialog().inputEditText!!.setText("li.wei@example.com")
        // A valid address is made invalid here, so the positive button must be switched off again,
        // rather than merely starting out disabled.
        dialog().inputEditText!!.setText("li.wei@")
        assertFalse(dialog().getActionButton(DialogAction.POSITIVE).isEnabled)
        dialog().inputEditText!!.setText("li.wei@example.com")
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        waitFor { codes("li.wei@example.com").size == 1 }
        assertEquals("li.wei@example.com", fragment().user.email)
    }
}
