/*
 * Builds the navigation actions that leave the account-creation sign-up screen. The companion
 * factories wrap their arguments in private data classes that implement NavDirections. Each class
 * pairs a fixed action id with a Bundle built on demand in getArguments. The terms action carries
 * two strings under the keys url and title. The fill-account action carries the user under the key
 * user, packed as Parcelable or Serializable depending on what APIUser implements.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import fr.synonia.auth.R
import fr.synonia.auth.network.model.APIUser
import java.io.Serializable

class SignUpCreateAccountFragmentDirections private constructor() {
    private data class ActionToTerms(private val url: String, private val title: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_signUpCreateAccountFragment_to_termsFragment

        override fun getArguments(): Bundle =
                Bundle().apply {
                    this.putString("url", url)
                    this.putString("title", title)
                }

        override fun toString(): String = "ActionSignUpCreateAccountFragmentToTermsFragment(url=" + url + ", title=" + title + ")"
    }

    private data class ActionToSignUpFillAccount(private val user: APIUser) : NavDirections {
        override fun getActionId(): Int = R.id.action_signUpCreateAccountFragment_to_signUpFillAccountFragment

        override fun getArguments(): Bundle =
                Bundle().apply {
                    // The check is made on the declared class, so every call takes the same
                    // branch; if APIUser implements neither interface, building the arguments
                    // throws instead of navigating without a user.
                    if (Parcelable::class.java.isAssignableFrom(APIUser::class.java))
                        this.putParcelable("user", user as Parcelable)
                    else if (Serializable::class.java.isAssignableFrom(APIUser::class.java))
                        this.putSerializable("user", user as Serializable)
                    else
                        throw UnsupportedOperationException(APIUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

        override fun toString(): String = "ActionSignUpCreateAccountFragmentToSignUpFillAccountFragment(user=" + user + ")"
    }

    companion object {
        fun actionSignUpCreateAccountFragmentToSignUpFillAccountFragment(user: APIUser): NavDirections = ActionToSignUpFillAccount(user)

        fun actionSignUpCreateAccountFragmentToTermsFragment(url: String, title: String): NavDirections = ActionToTerms(url, title)
    }
}
