/*
 * Robolectric tests for ChangePasswordActivity against a local ApiServer. Setup clears Material's
 * snackbar singleton, signs in with OLD, stores the token and current user, and builds the
 * activity through resume. Tests type into the fields, tap save and then poll, up to 45 s, either
 * the server (by trying a sign-in) or the view tree (for a message's text). The rule texts'
 * colours and the strength label are checked as passwords meet more rules. Teardown idles the main
 * looper before stopping the server.
 */
package com.bradalia.luna.ui.settings.user

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bradalia.luna.R
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.model.User
import com.bradalia.luna.system.LunaConfig
import com.bradalia.luna.ui.firstRun.onboarding.AugustSetupOnboardingActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {

    private lateinit var server: ApiServer
    private lateinit var activity: ChangePasswordActivity

    @Before
    fun signInAndStart() {
        // the message bars' queue is a process-wide singleton: one left by an earlier test would hold back this test's
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
        // The session's access token and user are stored so the activity acts as that signed-in
        // user.
        val session = JsonParser.parseString(signIn(OLD).body()!!.string()).asJsonObject
        LunaConfig.getConfig().setAccessToken(session["accessToken"].asString)
        User.setCurrentUser(Gson().fromJson(session["user"], User::class.java))
        // setup drives the activity through create, start and resume, so its views are laid out
        // and clickable.
        activity = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // runs what the looper still holds, e.g. ButterKnife's re-enabling of clicks after a debounced one
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /**
     * Returns the raw Response so tests can read its status code: 200 when the password is
     * accepted, 401 when it is refused.
     */
    private fun signIn(password: String) = OkHttpClient().newCall(Request.Builder().url(server.root() + "session")
        .post(RequestBody.create(MediaType.get("application/json"), """{"identifier":"ada@example.com","password":"$password"}"""))
        .build()).execute()

    private fun view(id: Int): TextView = activity.findViewById(id)

    /**
     * A null confirmation leaves the confirm field as it is, so only the first field changes.
     */
    private fun type(password: String, confirmation: String? = null) {
        view(R.id.change_pass_new_pass_field).text = password
        confirmation?.let { view(R.id.change_pass_confirm_new_pass_field).text = it }
    }

    private fun color(id: Int) = view(id).currentTextColor

    /**
     * Resolves a colour resource to the int that currentTextColor is compared against.
     */
    private fun colorRes(id: Int) = activity.resources.getColor(id)

    private fun shows(message: Int) = find(activity.window.decorView, activity.getString(message))

    /**
     * Depth-first search of the whole window, snackbars included, for a TextView whose text equals
     * the given string exactly.
     */
    private fun find(v: View, text: String): Boolean = v is TextView && v.text.toString() == text ||
            v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it), text) }

    // generous: the first snackbar of a run inflates slowly on a busy machine
    private fun await(check: () -> Boolean) {
        // 45 s limit; each round advances the looper clock by 20 ms and sleeps 20 ms so the
        // request thread can answer.
        val end = System.currentTimeMillis() + 45000
        while (!check() && System.currentTimeMillis() < end) {
            // advances the main looper's clock, so that snackbar animations finish
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    @Test
    fun savingAStrongMatchingPasswordChangesItOnTheServerAndSignsOutToOnboarding() {
        type(NEW, NEW)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.change_pass_action_bar_right_button).visibility)
        view(R.id.save_password).performClick()

        // Saving runs asynchronously, so the server is polled until the new password signs in.
        await { signIn(NEW).code() == 200 }
        assertEquals(401, signIn(OLD).code())
        await { activity.isFinishing }
        assertNull(User.currentUser())
        // A successful change signs out, clearing both the current user and the token.
        assertNull(LunaConfig.getConfig().accessToken)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AugustSetupOnboardingActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK makes onboarding replace every screen of the task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun strengthAndRuleColoursFollowTheRulesThePasswordMeets() {
        val (red, orange, green) = listOf(R.color.aug_red, R.color.flush_orange, R.color.aug_green).map(::colorRes)
        val rules = listOf(R.id.change_pass_password_length_text, R.id.change_pass_password_lowercase_text,
            R.id.change_pass_password_uppercase_text, R.id.change_pass_password_number_text,
            R.id.change_pass_password_special_character_text)
        // The rule texts stay hidden until something is typed.
        assertEquals(View.GONE, view(rules[0]).visibility)

        type("ab")
        assertEquals(View.VISIBLE, view(rules[0]).visibility)
        assertEquals("Weak", view(R.id.change_pass_password_strength_text).text.toString())
        // "ab" meets only the lowercase rule: red, green, red, red, red, rated Weak.
        assertEquals(listOf(red, green, red, red, red), rules.map(::color))

        type("Abcdefg1")
        assertEquals("Medium", view(R.id.change_pass_password_strength_text).text.toString())
        assertEquals(orange, color(R.id.change_pass_password_strength_text))
        // "Abcdefg1" has 8 characters with lower, upper and digit but no special character: four
        // greens and Medium in orange.
        assertEquals(listOf(green, green, green, green, red), rules.map(::color))

        type("abc defG")
        assertEquals("Medium", view(R.id.change_pass_password_strength_text).text.toString())
        // In "abc defG" the space counts as the special character, but the missing digit keeps it
        // Medium.
        assertEquals(listOf(green, green, green, red, green), rules.map(::color))

        type(NEW)
        assertEquals("Strong", view(R.id.change_pass_password_strength_text).text.toString())
        assertEquals(green, color(R.id.change_pass_password_strength_text))
        // NEW meets all five rules, so every rule is green and the strength is Strong.
        assertEquals(List(5) { green }, rules.map(::color))
    }

    @Test
    fun aMismatchedOrMediumPasswordIsRefusedAndNothingIsSent() {
        type(NEW, "Moon#Walk98")
        assertEquals(colorRes(R.color.aug_red), color(R.id.change_pass_password_matches_text))
        // With a mismatched confirmation the matches text turns red and the action bar's save
        // button is hidden, though the save button below still responds.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.change_pass_action_bar_right_button).visibility)
        view(R.id.save_password).performClick()
        await { shows(R.string.password_not_same) }

        type("Abcdefg1", "Abcdefg1")
        assertEquals(colorRes(R.color.aug_green), color(R.id.change_pass_password_matches_text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.change_pass_action_bar_right_button).visibility)
        view(R.id.save_password).performClick()
        // The fields match but a Medium password is refused with the invalid-password message.
        await { shows(R.string.enter_valid_password) }

        // a first field changed after both matched no longer matches
        type(NEW, NEW)
        type("Moon#Walk98")
        view(R.id.save_password).performClick()
        await { shows(R.string.password_not_same) }
        // After a short wait, the original password still signs in, showing that no change reached
        // the server.
        Thread.sleep(300)
        assertEquals(200, signIn(OLD).code())
    }

    @Test
    fun aServerFailureShowsTheErrorAndKeepsWhatWasTyped() {
        // The server is stopped before saving, so the request fails.
        server.stop()
        type(NEW, NEW)
        view(R.id.save_password).performClick()

        await { shows(R.string.password_change_error) }
        assertEquals(NEW, view(R.id.change_pass_confirm_new_pass_field).text.toString())
        assertNotNull(User.currentUser())
        // Gives the screen time to act on the failure, then checks that it stays open.
        Thread.sleep(1200)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theXButtonClosesTheScreen() {
        activity.findViewById<View>(R.id.action_bar_x_button).performClick()
        // The X button finishes the activity synchronously within the click.
        assertTrue(activity.isFinishing)
    }

    companion object {
        /**
         * OLD is the password the server accepts at setup; NEW meets all five rules.
         */
        const val OLD = "Lunar#Key42"
        const val NEW = "Moon#Walk99"
    }
}
