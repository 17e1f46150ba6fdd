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
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.utils.phone.CountryPicker
import com.bradalia.luna.viewmodel.UserSignupViewModel
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TwoFactorVerifyFragmentTest {

    private lateinit var server: ApiServer
    private val log = ByteArrayOutputStream()
    private val stdout = System.out
    private lateinit var activity: UserSignupActivity

    @Before
    fun start() {
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) = synchronized(log) { log.write(b); stdout.write(b) }
        }, true))
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
        val body = RequestBody.create(MediaType.get("application/json"), """{"identifier":"li@example.com","password":"Lotus#Gate88"}""")
        val answer = OkHttpClient().newCall(Request.Builder().url(server.root() + "session").post(body).build()).execute()
        LunaConfig.getConfig().setAccessToken(Regex("\"accessToken\":\"([^\"]+)\"").find(answer.body()!!.string())!!.groupValues[1])
    }

    @After
    fun stop() {
        server.stop()
        System.setOut(stdout)
    }

    private fun launch(vararg extras: Pair<String, String>) {
        val intent = Intent().putExtra("user", """{"userID":"user-3","email":"li@example.com"}""")
        extras.forEach { intent.putExtra(it.first, it.second) }
        activity = Robolectric.buildActivity(UserSignupActivity::class.java, intent).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(check())
        idle()
    }

    private fun codes(address: String) = synchronized(log) { log.toString() }
        .let { Regex("validation code (\\d{6}) sent to " + Regex.escape(address) + "\n").findAll(it).map { m -> m.groupValues[1] }.toList() }

    private fun fragment() = activity.supportFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.primaryNavigationFragment as TwoFactorVerifyFragment

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), type) } }

    private fun shows(text: String, view: View = activity.window.decorView): Boolean = (view is TextView && view.text.toString() == text) ||
        (view is ViewGroup && (0 until view.childCount).any { shows(text, view.getChildAt(it)) })

    @Test
    fun theLoggedPhoneCodeLeadsToEmailModeWhoseLoggedCodeValidatesTheEmail() {
        launch("phone" to "+8613912345678")
        waitFor { codes("+8613912345678").size == 1 }
        val signUpToken = LunaConfig.getConfig().accessToken

        fragment().pinView.setText(codes("+8613912345678")[0])
        waitFor { codes("li@example.com").size == 1 && fragment().email == "li@example.com" }
        assertFalse(signUpToken == LunaConfig.getConfig().accessToken)
        assertTrue(shows(activity.getString(R.string.signup_twofactor_instr_email)))

        fragment().pinView.setText(codes("li@example.com")[0])
        val token = ViewModelProvider(activity)[UserSignupViewModel::class.java].let {
            UserSignupViewModel::class.java.getDeclaredField("accessToken").apply { isAccessible = true }.get(it) as MutableLiveData<*>
        }
        waitFor { token.value != null && fragment().progress.visibility == View.GONE }
    }

    @Test
    fun aWrongCodeShakesAndClearsThePinAndResendSendsANewCode() {
        launch("phone" to "+8613912345678")
        waitFor { codes("+8613912345678").size == 1 }
        val code = codes("+8613912345678")[0]
        fragment().pinView.setText(code.dropLast(1) + (code.last().digitToInt() + 1) % 10)
        waitFor { fragment().progress.visibility == View.GONE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", fragment().pinView.text.toString())
        assertFalse("validated" in log.toString())

        fragment().noCodeText.performClick()
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        waitFor { codes("+8613912345678").size == 2 }
        assertEquals(activity.getString(R.string.phone_code_resent), dialog().titleView.text.toString())
    }

    @Test
    fun changePhonePicksACountryFormatsChecksAndSendsACodeToTheNewNumber() {
        launch("phone" to "+8613912345678")
        fragment().noCodeText.performClick()
        dialog().getActionButton(DialogAction.NEGATIVE).performClick()
        val changePhone = dialog()
        val save = changePhone.getActionButton(DialogAction.POSITIVE)
        val entry = changePhone.customView!!.findViewById<EditText>(R.id.change_phonephone_container_phone_entry)

        entry.setText("abc")
        assertFalse(save.isEnabled)
        entry.setText("1391234")
        assertEquals("139 1234", entry.text.toString())
        save.performClick()
        assertEquals(activity.getString(R.string.enter_valid_phone), entry.error)

        changePhone.customView!!.findViewById<View>(R.id.change_phonephone_container_country_code_container).performClick()
        idle()
        val picker = fragment().childFragmentManager.findFragmentByTag("COUNTRY_PICKER") as CountryPicker
        val list = find(picker.dialog!!.window!!.decorView, ListView::class.java)!!
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as com.bradalia.luna.utils.phone.Country).name }
        assertEquals(names.sorted(), names)
        val us = names.indexOf("United States")
        list.performItemClick(list, us, us.toLong())
        idle()
        assertEquals("+1", changePhone.customView!!.findViewById<TextView>(R.id.change_phonephone_container_country_code_text).text)
        assertEquals("(201) 555-0123", entry.hint)

        entry.setText("4155550199")
        assertEquals("(415) 555-0199", entry.text.toString())
        assertTrue(save.isEnabled)
        save.performClick()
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
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        waitFor { codes("li.wei@example.com").size == 1 }
        assertEquals("li.wei@example.com", fragment().user.email)
    }
}
