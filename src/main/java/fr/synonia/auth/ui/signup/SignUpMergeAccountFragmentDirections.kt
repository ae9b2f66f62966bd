/*
 * Builds the navigation actions that leave the merge-account screen. Each factory in the companion
 * wraps its argument in a private NavDirections class that pairs a fixed action id from R with a
 * Bundle of arguments. The forgotten-password and create-account actions carry a nullable email
 * under "email", and the fill-account action carries an APIUser under "user". Each action class
 * compares and hashes by its one argument, so two actions of the same class with equal arguments
 * are equal.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import fr.synonia.auth.R
import fr.synonia.auth.network.model.APIUser
import java.io.Serializable

class SignUpMergeAccountFragmentDirections private constructor() {
    companion object {

        /**
         * Returns the action typed only as NavDirections, so callers depend on getActionId and
         * getArguments and never on the private class.
         */
        fun actionSignUpMergeAccountFragmentToSignUpFillAccountFragment(user: APIUser): NavDirections = ActionToSignUpFillAccountFragment(user)

        fun actionSignUpMergeAccountFragmentToForgottenPasswordFragment(email: String?): NavDirections = ActionToForgottenPasswordFragment(email)

        fun actionSignUpMergeAccountFragmentToSignUpCreateAccountFragment(email: String?): NavDirections = ActionToSignUpCreateAccountFragment(email)
    }

    private class ActionToSignUpFillAccountFragment(
            private val user: APIUser
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_signUpMergeAccountFragment_to_signUpFillAccountFragment

        /**
        * @return this object back as a [android.os.Bundle]
        */
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The check runs on the APIUser class, not on the instance, so every call takes the
            // same branch; Parcelable wins when both interfaces are implemented, and if neither
            // is, getArguments throws UnsupportedOperationException when called rather than when
            // the action is built.
            if (Parcelable::class.java.isAssignableFrom(APIUser::class.java)) {
                result.putParcelable("user", this.user as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(APIUser::class.java)) {
                result.putSerializable("user", this.user as Serializable)
            } else {
                throw UnsupportedOperationException(APIUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires an exact class match, so actions of two different classes holding the same
            // email are never equal.
            if (other?.javaClass != javaClass) return false

            other as ActionToSignUpFillAccountFragment

            if (user != other.user) return false

            return true
        }

        override fun hashCode(): Int {
            val result = user.hashCode()
            return result
        }

        override fun toString(): String {
            return "ActionSignUpMergeAccountFragmentToSignUpFillAccountFragment(user=$user)"
        }
    }

    private class ActionToForgottenPasswordFragment(
            private val email: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_signUpMergeAccountFragment_to_forgottenPasswordFragment

        /**
        * @return this object back as a [android.os.Bundle]
        */
        override fun getArguments(): Bundle {
            val result = Bundle()
            // putString stores the key even when email is null, so a reader that checks
            // containsKey("email") still finds it.
            result.putString("email", this.email)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as ActionToForgottenPasswordFragment

            if (email != other.email) return false

            return true
        }

        override fun hashCode(): Int {
            // A null email hashes to 0, which stays consistent with equals treating two null
            // emails as equal.
            val result = email?.hashCode() ?: 0
            return result
        }

        override fun toString(): String {
            return "ActionSignUpMergeAccountFragmentToForgottenPasswordFragment(email=$email)"
        }
    }

    private class ActionToSignUpCreateAccountFragment(
            private val email: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_signUpMergeAccountFragment_to_signUpCreateAccountFragment

        /**
        * @return this object back as a [android.os.Bundle]
        */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("email", this.email)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as ActionToSignUpCreateAccountFragment

            if (email != other.email) return false

            return true
        }

        override fun hashCode(): Int {
            val result = email?.hashCode() ?: 0
            return result
        }

        override fun toString(): String {
            return "ActionSignUpMergeAccountFragmentToSignUpCreateAccountFragment(email=$email)"
        }
    }
}
