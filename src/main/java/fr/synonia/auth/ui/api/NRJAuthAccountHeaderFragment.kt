/*
 * Shows a clickable account header whose text views change with the NRJAuth login state and
 * account completion. refresh picks one of three layouts. Logged out shows only the connect text.
 * Logged in at completion 100 shows the user tag and the my-account text. Any other logged-in
 * completion shows the tag and a completion message. onResume calls refresh so the header follows
 * login changes made elsewhere. A click on the root view opens the profile or starts login, and
 * repeat clicks within two seconds are ignored.
 */
package fr.synonia.auth.ui.api

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import fr.synonia.auth.R
import fr.synonia.auth.api.NRJAuth
import kotlinx.android.synthetic.main.nrjauth_fragment_account_header.*

/**
 * A [Fragment] to easily display a small header which show the user information when he's logged.
 * The fragment can take multiple state according to if someone is logged or not and his completion.
 */
class NRJAuthAccountHeaderFragment : Fragment() {

    // Time of the last accepted click, in elapsedRealtime milliseconds; starting at 0 lets the
    // first click through once the device has been up longer than the debounce window.
    private var lastClickTime: Long = 0
    private val clickDebounceMillis = 2000

    private fun showCompletedState() {
        txtAccountHeaderConnect.visibility = View.GONE
        txtAccountHeaderUserCompletion.visibility = View.GONE
        txtAccountHeaderUserMyAccount.visibility = View.VISIBLE
        txtAccountHeaderUserTag.visibility = View.VISIBLE
        txtAccountHeaderUserTag.text = NRJAuth.getUserTag()
    }

    private fun showLoggedOutState() {
        txtAccountHeaderConnect.visibility = View.VISIBLE
        txtAccountHeaderUserCompletion.visibility = View.GONE
        txtAccountHeaderUserMyAccount.visibility = View.GONE
        txtAccountHeaderUserTag.visibility = View.GONE
    }

    private fun showIncompleteState(accountCompletion: Int) {
        txtAccountHeaderConnect.visibility = View.GONE
        txtAccountHeaderUserMyAccount.visibility = View.GONE
        txtAccountHeaderUserTag.visibility = View.VISIBLE
        txtAccountHeaderUserTag.text = NRJAuth.getUserTag()
        txtAccountHeaderUserCompletion.visibility = View.VISIBLE
        // If the fragment has no context, for example when it is detached, the completion text is
        // set to null.
        txtAccountHeaderUserCompletion.text = context?.getString(R.string.nrjauth_header_completion, accountCompletion)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nrjauth_fragment_account_header, container, false)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clicks do nothing when the fragment's context is not an AppCompatActivity, because both
        // NRJAuth calls need that activity.
        view.setOnClickListener {
            // For example, a click at 10000 ms followed by one at 11500 ms gives a gap of 1500,
            // which is not above 2000, so the second click is dropped; a click at 12001 would
            // pass.
            if (SystemClock.elapsedRealtime() - lastClickTime > clickDebounceMillis) {
                lastClickTime = SystemClock.elapsedRealtime()

                (context as? AppCompatActivity)?.let { activity ->
                    if (NRJAuth.isLogged()) {
                        NRJAuth.displayProfile(activity)
                    } else {
                        // The empty callback means the header only changes on a later refresh,
                        // such as the next onResume.
                        NRJAuth.login(activity) { }
                    }
                }
            }
        }
    }

    fun refresh() {
        val isLogged = NRJAuth.isLogged()
        val accountCompletion = NRJAuth.accountCompletion

        // Only exactly 100 counts as complete; a logged-in user at 80 gets the incomplete layout
        // with 80 formatted into nrjauth_header_completion.
        when {
            isLogged && accountCompletion == 100 -> showCompletedState()
            isLogged -> showIncompleteState(accountCompletion)
            else -> showLoggedOutState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
