/*
 * Tests OrihsAlertDialogFragment as built through its Builder inside a Robolectric activity: the
 * texts it shows, which listener its button actions reach, the background a dialog theme gives,
 * and whether it can be cancelled. HostActivity and ParentFragment each implement the action
 * listener and record the actions they get, so a test can check who was told. show displays a
 * dialog and runs the main looper so its view exists before the test reads it.
 */
package com.bradalia.luna.orchestra.util.dialog

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.dialog.OrihsAlertDialogFragment.DialogAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OrihsAlertDialogFragmentTest {

    class HostActivity : AppCompatActivity(), OrihsAlertDialogFragment.OnAlertDialogActionListener {
        val actions = mutableListOf<DialogAction>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate so the activity, and the dialogs it hosts,
            // are created with it.
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun onAlertDialogAction(dialogFragment: DialogFragment, dialogAction: DialogAction) {
            actions += dialogAction
        }
    }

    class ParentFragment : Fragment(), OrihsAlertDialogFragment.OnAlertDialogActionListener {
        val actions = mutableListOf<DialogAction>()

        override fun onAlertDialogAction(dialogFragment: DialogFragment, dialogAction: DialogAction) {
            actions += dialogAction
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so fragments can be shown on it
     * right away.
     */
    private val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun builder() = OrihsAlertDialogFragment.Builder(host)
        .setTitle("Firmware update")
        .setDescription("A new version is ready.")
        .setPositiveText("Update")
        .setNegativeText("Later")

    private fun show(dialog: OrihsAlertDialogFragment, fragmentManager: androidx.fragment.app.FragmentManager = host.supportFragmentManager): OrihsAlertDialogFragment {
        dialog.show(fragmentManager, "dialog")
        // Showing commits a fragment transaction; idling the main looper runs it, so requireView
        // and requireDialog succeed afterwards.
        ShadowLooper.idleMainLooper()
        return dialog
    }

    @Test
    fun showsItsTextsAndReportsEachButtonToTheHost() {
        val view = show(builder().build()).requireView()

        assertEquals("Firmware update", view.findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertEquals("A new version is ready.", view.findViewById<TextView>(R.id.dialogDescription).text.toString())
        assertEquals("Update", view.findViewById<Button>(R.id.dialogPositiveButton).text.toString())
        assertEquals("Later", view.findViewById<Button>(R.id.dialogNegativeButton).text.toString())
        view.findViewById<Button>(R.id.dialogPositiveButton).performClick()
        view.findViewById<Button>(R.id.dialogNegativeButton).performClick()
        // Each click reaches the host once, in click order.
        assertEquals(listOf(DialogAction.POSITIVE, DialogAction.NEGATIVE), host.actions)
    }

    @Test
    fun aParentFragmentThatListensGetsTheActionInsteadOfTheHost() {
        val parent = ParentFragment()
        // commitNow adds the parent at once, so its child fragment manager can take the dialog.
        host.supportFragmentManager.beginTransaction().add(parent, "parent").commitNow()

        show(builder().build(), parent.childFragmentManager).requireView()
            .findViewById<Button>(R.id.dialogPositiveButton).performClick()

        assertEquals(listOf(DialogAction.POSITIVE), parent.actions)
        // The host records nothing, so the action went to the parent alone.
        assertTrue(host.actions.isEmpty())
    }

    @Test
    fun theThemeBackgroundAppliesAndAnInvalidThemeLeavesItUnthemed() {
        val themed = show(builder().setTheme(R.style.OrihsAlertDialogTheme).build())
        assertTrue(themed.requireDialog().window!!.decorView.background is BitmapDrawable)
        // Dismissed now, so the next dialog under the same tag shows alone.
        themed.dismissNow()

        // 0x7f has zero in its package and type bytes, so it names no style resource.
        val invalid = show(builder().setTheme(0x7f).build())
        // An unusable theme must not give the themed bitmap background.
        assertFalse(invalid.requireDialog().window!!.decorView.background is BitmapDrawable)
    }

    @Test
    fun cancelableFollowsTheBuilder() {
        show(builder().setCancelable(false).build()).apply {
            assertFalse(isCancelable)
            dismissNow()
        }
        assertTrue(show(builder().setCancelable(true).build()).isCancelable)
    }
}
