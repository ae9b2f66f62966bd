/*
 * Shows a bottom sheet with a title, a user-info text and a copy button. Pressing the button
 * copies that text to the clipboard and swaps a copied image for a copied label, and a Timer
 * reverts the swap after DELAY_REVERT milliseconds. onCreate builds the view model from Didomi
 * repositories and reports a UI-action event. If the SDK is not ready, it dismisses and
 * onCreateView returns null. onDestroyView clears the view references and cancels the timer, so a
 * revert already posted finds null views and does nothing.
 */
package io.didomi.sdk

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.didomi.sdk.common.ViewModelsFactory
import io.didomi.sdk.common.extension.fadeIn
import io.didomi.sdk.common.extension.fadeOut
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.userinfo.UserInfoViewModel
import io.didomi.sdk.utils.PreferencesTitleUtil
import java.util.Timer
import java.util.TimerTask

internal class UserInfoFragment : BottomSheetDialogFragment() {

    private var copiedText: TextView? = null
    private var copiedImage: ImageView? = null
    /**
     * Holds at most one pending revert and is replaced on every copy.
     */
    private var revertTimer: Timer? = null

    private lateinit var model: UserInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val didomi = Didomi.getInstance()

            model =
                ViewModelsFactory.createUserInfoViewModelFactory(
                    didomi.configurationRepository,
                    didomi.consentRepository,
                    didomi.contextHelper,
                    didomi.languagesHelper,
                    didomi.userRepository
                ).getModel(this)

            // Notify the SDK of this UI action
            didomi.apiEventsRepository.triggerUIActionShownVendorsEvent()
        } catch (e: DidomiNotReadyException) {
            Log.w("Trying to create fragment when SDK is not ready; abort.")
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null when the model is missing means no content is shown for a fragment that
        // dismissed itself in onCreate.
        if (!::model.isInitialized) return null

        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        val userInfoView = View.inflate(context, R.layout.fragment_user_info, null)

        PreferencesTitleUtil.displayPreferencesTitle(
            userInfoView,
            model.appTitle
        )

        // Handle close button
        userInfoView.findViewById<ImageButton>(R.id.button_preferences_close).setOnClickListener {
            dismiss()
        }

        userInfoView.findViewById<TextView>(R.id.user_info_title).run {
            text = model.contentTitle
        }

        userInfoView.findViewById<TextView>(R.id.user_info_content_text).run {
            text = model.contentText
        }

        userInfoView.findViewById<View>(R.id.user_info_content_button).setOnClickListener {
            copyUserInfo()
        }

        copiedImage = userInfoView.findViewById(R.id.user_info_copied_image)
        // The label starts invisible and takes the image's place only after a copy.
        copiedText = userInfoView.findViewById<TextView>(R.id.user_info_copied_text)?.apply {
            text = model.copiedLabel
            visibility = View.INVISIBLE
        }

        return userInfoView
    }

    override fun onDestroyView() {
        copiedText = null
        copiedImage = null
        revertTimer?.cancel()

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Set the values for the bottom sheet behavior
        dialog?.also { dialog ->
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.also {
                val behavior = BottomSheetBehavior.from(bottomSheet)

                // The sheet is forced open and cannot be swiped away. A peek height of 5000 pixels
                // keeps the collapsed state from cutting the content short.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.isHideable = false

                val newHeight = 5000
                behavior.peekHeight = newHeight
            }
        }
    }

    private fun copyUserInfo() {
        copiedImage?.also {
            // Both fades last 50 ms and run in opposite directions to swap the image for the
            // label.
            it.fadeOut(50)
        }
        copiedText?.also {
            it.fadeIn(50)
        }

        // Copy to clipboard
        ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)?.also {
            // The clip label is the title and the clip text is the content shown on screen.
            it.setPrimaryClip(ClipData.newPlainText(model.contentTitle, model.contentText))
        }

        // Revert changes after delay
        revertTimer?.cancel()
        revertTimer = Timer().apply {
            schedule(
                object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer's own thread, so the revert is posted to the main thread.
                        Handler(Looper.getMainLooper()).post { revertCopiedState() }
                    }
                },
                DELAY_REVERT
            )
        }
    }

    private fun revertCopiedState() {
        copiedText?.also {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift.
            it.fadeOut(50, View.INVISIBLE)
        }
        copiedImage?.also {
            it.fadeIn(50)
        }
    }

    companion object {
        const val TAG = "io.didomi.dialog.USER_INFO"

        /**
         * Milliseconds, as Timer.schedule expects.
         */
        @VisibleForTesting
        const val DELAY_REVERT: Long = 2000

        @JvmStatic
        fun show(fragmentManager: FragmentManager) {
            // The fragment is shown under TAG so the fragment manager can find it by that tag.
            UserInfoFragment().show(fragmentManager, TAG)
        }
    }
}
