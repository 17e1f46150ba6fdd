/*
 * A JUnit rule that starts the stub API server before each test, points the app at it and tees
 * System.out into a buffer, so tests can read what the server logged, such as validation codes.
 * The top-level helpers drive Robolectric's main looper: idle runs its pending tasks, and waitFor
 * polls a condition while idling. signIn gets an access token from the server and sets it in the
 * app's config.
 */
package com.bradalia.luna

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bradalia.luna.constants.Prefs
import com.bradalia.luna.system.LunaConfig
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream

/** The stub API server for one test, with the app pointed at it and its log captured. */
class TestServer : ExternalResource() {
    lateinit var server: ApiServer
    private val log = ByteArrayOutputStream()
    private val stdout = System.out

    override fun before() {
        // the message bars' queue is a process-wide singleton: one left by an earlier test would hold back this test's
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        // Each byte goes to both the buffer and the real stdout; the lock keeps server-thread
        // writes and log() reads from interleaving.
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) = synchronized(log) { log.write(b); stdout.write(b) }
        }, true))
        server = ApiServer.start()
        Prefs.setApiRoot(server.root())
    }

    override fun after() {
        server.stop()
        // Restores stdout so later tests do not write into this buffer.
        System.setOut(stdout)
    }

    fun log() = synchronized(log) { log.toString() }

    /** The validation codes the server logged for the address, oldest first. */
    fun codes(address: String) = Regex("validation code (\\d{6}) sent to " + Regex.escape(address) + "\n")
        .findAll(log()).map { it.groupValues[1] }.toList()

    fun signIn(email: String, password: String) {
        val body = RequestBody.create(MediaType.get("application/json"), """{"identifier":"$email","password":"$password"}""")
        val answer = OkHttpClient().newCall(Request.Builder().url(server.root() + "session").post(body).build()).execute()
        // Throws if the answer has no body or no accessToken field.
        LunaConfig.getConfig().setAccessToken(Regex("\"accessToken\":\"([^\"]+)\"").find(answer.body()!!.string())!!.groupValues[1])
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitFor(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // Idling between polls lets main-thread work posted by the app run while the test thread
    // waits.
    while (!check() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
    assertTrue(check())
    // A last idle runs tasks posted by the step that made the check true.
    idle()
}

/**
 * Searches the view and all its descendants depth-first for a TextView whose text equals the given
 * text exactly.
 */
fun shows(text: String, view: View): Boolean = (view is TextView && view.text.toString() == text) ||
    (view is ViewGroup && (0 until view.childCount).any { shows(text, view.getChildAt(it)) })
