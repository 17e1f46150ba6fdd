/*
 * Shows a small alert dialog whose title, description, two button labels, cancelability and theme
 * all travel in the fragment's argument Bundle. The nested Builder writes each value under a
 * private key, and build hands that Bundle to newInstance. onCreate reads the values back into
 * fields, and onCreateView applies the theme. onViewCreated then reveals only the views that have
 * non-blank text. A button click becomes a DialogAction and goes to the listener that onAttach
 * resolved, trying the parent fragment before the host context; onDetach drops that listener
 * again.
 */
package com.bradalia.luna.orchestra.util.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.aaecosys.apac_panpan.R
import com.bradalia.luna.utils.AndroidResourcesUtil
import org.slf4j.LoggerFactory

/**
 * The fragment is also the click listener for both of its buttons, so one onClick serves both.
 */
class OrihsAlertDialogFragment : DialogFragment(), View.OnClickListener {

    /**
     * These text fields are set only in onCreate, and each is null when the builder never supplied
     * that text.
     */
    private var title: String? = null

    private var description: String? = null

    private var positiveText: String? = null

    private var negativeText: String? = null

    private var cancelable = true

    private var listener: OnAlertDialogActionListener? = null

    /**
     * Zero means no theme: onCreateView then keeps the inflater it was given and leaves the window
     * background alone.
     */
    private var themeResId: Int = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment takes precedence, so when the dialog is shown from a fragment the host
        // context is never checked and need not implement the interface.
        if (parentFragment != null) {
            try {
                listener = parentFragment as OnAlertDialogActionListener
            } catch (e: ClassCastException) {
                // Failing here reports a host that lacks the interface as soon as the dialog
                // attaches, rather than on the first click.
                throw IllegalStateException(
                    "The Fragment $parentFragment must implement interface ${OnAlertDialogActionListener::class}",
                    e
                )
            }
        } else {
            try {
                listener = context as OnAlertDialogActionListener
            } catch (e: ClassCastException) {
                throw IllegalStateException(
                    "The Context $context must implement interface ${OnAlertDialogActionListener::class}",
                    e
                )
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws when no Bundle was set, so instances are expected to come from
        // Builder.build. Reading the values here rather than keeping them on the builder lets them
        // return from the saved arguments after the fragment is recreated.
        val arguments = requireArguments()
        title = arguments.getString(ARGUMENT_TITLE_TEXT)
        description = arguments.getString(ARGUMENT_DESCRIPTION_TEXT)
        positiveText = arguments.getString(ARGUMENT_POSITIVE_TEXT)
        negativeText = arguments.getString(ARGUMENT_NEGATIVE_TEXT)
        // If the builder never called setCancelable, the dialog stays cancelable.
        cancelable = arguments.getBoolean(ARGUMENT_CANCELABLE, true)
        @StyleRes val theme = arguments.getInt(ARGUMENT_THEME, 0)
        // Any theme id the check rejects becomes 0, the same value that later means no theme.
        themeResId = if (AndroidResourcesUtil.isValidResourceId(theme)) {
            logger.debug("Resource Found = '{}'", AndroidResourcesUtil.getResourceName(resources, theme))
            theme
        } else {
            logger.error("Resource id (0x{}, '{}') is not a valid resource id", Integer.toHexString(theme))
            0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var layoutInflater = inflater
        if (themeResId != 0) {
            val themeWrapper = ContextThemeWrapper(requireContext(), themeResId)
            val typedValue = TypedValue()
            // Because resolveRefs is false, typedValue.data holds the attribute's value as written
            // in the theme, and that value is used as a drawable id. A theme without the attribute
            // leaves the window background unchanged.
            if (themeWrapper.theme.resolveAttribute(com.bradalia.luna.R.attr.orihsAlertDialogBackground, typedValue, false)) {
                val background = themeWrapper.getDrawable(typedValue.data)
                dialog?.window?.setBackgroundDrawable(background)
            }
            // Inflating through a themed context makes the layout's attributes resolve against the
            // dialog theme instead of the host's theme.
            layoutInflater = LayoutInflater.from(ContextThemeWrapper(requireContext(), themeResId))
        }
        return layoutInflater.inflate(com.bradalia.luna.R.layout.fragment_orihs_alert_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The window feature has to be requested before the fragment's view becomes the content.
        return super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each part is touched only when its text is non-blank. For example, with no
        // setNegativeText call the negative button keeps whatever visibility the layout gives it.
        if (!title.isNullOrBlank()) {
            requireView().findViewById<TextView>(com.bradalia.luna.R.id.dialogTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(com.bradalia.luna.R.id.dialogTitle).text = title
        }

        if (!description.isNullOrBlank()) {
            requireView().findViewById<TextView>(com.bradalia.luna.R.id.dialogDescription).visibility = View.VISIBLE
            requireView().findViewById<TextView>(com.bradalia.luna.R.id.dialogDescription).text = description
        }

        if (!positiveText.isNullOrBlank()) {
            requireView().findViewById<Button>(com.bradalia.luna.R.id.dialogPositiveButton).visibility = View.VISIBLE
            requireView().findViewById<Button>(com.bradalia.luna.R.id.dialogPositiveButton).text = positiveText
        }

        if (!negativeText.isNullOrBlank()) {
            requireView().findViewById<Button>(com.bradalia.luna.R.id.dialogNegativeButton).visibility = View.VISIBLE
            requireView().findViewById<Button>(com.bradalia.luna.R.id.dialogNegativeButton).text = negativeText
        }

        // This DialogFragment property controls whether back presses and outside touches dismiss
        // the dialog.
        isCancelable = cancelable

        // Both buttons get the listener even when they are hidden, and onClick tells them apart by
        // view id.
        requireView().findViewById<Button>(com.bradalia.luna.R.id.dialogPositiveButton).setOnClickListener(this)
        requireView().findViewById<Button>(com.bradalia.luna.R.id.dialogNegativeButton).setOnClickListener(this)

    }

    /**
     * A click does not dismiss the dialog by itself. The listener receives this fragment and the
     * action, and decides what to do, such as calling dismiss.
     */
    override fun onClick(view: View) {
        val action = when (view.id) {
            R.id.dialogPositiveButton -> {
                DialogAction.POSITIVE
            }
            R.id.dialogNegativeButton -> {
                DialogAction.NEGATIVE
            }
            else -> {
                throw IllegalArgumentException("Click events for view not supported ($view)")
            }
        }
        // The safe call skips delivery when listener is null, as it is after onDetach.
        listener?.onAlertDialogAction(this, action)
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops the fragment from holding on to its host after detaching,
        // and onAttach resolves the listener again on reattach.
        listener = null
    }

    interface OnAlertDialogActionListener {
        fun onAlertDialogAction(dialogFragment: DialogFragment, dialogAction: DialogAction)
    }

    enum class DialogAction {
        POSITIVE, NEGATIVE
    }

    companion object {
        @JvmStatic
        private val logger = LoggerFactory.getLogger(OrihsAlertDialogFragment::class.java.simpleName)

        private const val ARGUMENT_TITLE_TEXT = "dialogTitleText"
        private const val ARGUMENT_DESCRIPTION_TEXT = "dialogDescriptionText"
        private const val ARGUMENT_POSITIVE_TEXT = "dialogPositiveText"
        private const val ARGUMENT_NEGATIVE_TEXT = "dialogNegativeText"
        private const val ARGUMENT_CANCELABLE = "dialogCancelable"
        private const val ARGUMENT_THEME = "dialogTheme"

        /**
         * This is private so that Builder.build is the way to create instances, which ensures
         * arguments are present before onCreate reads them.
         */
        private fun newInstance(args: Bundle): OrihsAlertDialogFragment {
            return OrihsAlertDialogFragment().apply {
                arguments = args
            }
        }

    }

    /**
     * String resource ids are resolved right away with the given context, so the Bundle holds only
     * plain strings, a boolean and an int. Each setter overwrites any earlier value for its key.
     */
    class Builder(context: Context) {
        private val resources: Resources = context.resources
        private val arguments: Bundle = Bundle(5)


        fun setCancelable(cancelable: Boolean): Builder {
            arguments.putBoolean(ARGUMENT_CANCELABLE, cancelable)
            return this
        }

        fun setDescription(@StringRes descriptionResId: Int): Builder {
            return setDescription(resources.getString(descriptionResId))
        }

        fun setDescription(description: String): Builder {
            arguments.putString(ARGUMENT_DESCRIPTION_TEXT, description)
            return this
        }

        fun setNegativeText(@StringRes negativeTextResId: Int): Builder {
            return setNegativeText(resources.getString(negativeTextResId))
        }

        fun setNegativeText(negativeText: String): Builder {
            arguments.putString(ARGUMENT_NEGATIVE_TEXT, negativeText)
            return this
        }

        fun setPositiveText(@StringRes positiveTextResId: Int): Builder {
            return setPositiveText(resources.getString(positiveTextResId))
        }

        fun setPositiveText(positiveText: String): Builder {
            arguments.putString(ARGUMENT_POSITIVE_TEXT, positiveText)
            return this
        }

        fun setTheme(@StyleRes themeResId: Int): Builder {
            arguments.putInt(ARGUMENT_THEME, themeResId)
            return this
        }

        fun setTitle(@StringRes titleResId: Int): Builder {
            return setTitle(resources.getString(titleResId))
        }

        fun setTitle(title: String): Builder {
            arguments.putString(ARGUMENT_TITLE_TEXT, title)
            return this
        }

        /**
         * Every call wraps the same Bundle object, so setter calls made on this builder after
         * build also change the arguments of fragments it already built.
         */
        fun build(): OrihsAlertDialogFragment {
            return newInstance(arguments)
        }

    }

}
