/*
 * Builds navigation directions from the login screen to the forgotten-password, create-account,
 * fill-account and merge-account destinations. Callers use the companion factories, which wrap the
 * argument in a private NavDirections class. Navigation then reads getActionId for the R.id action
 * and getArguments for a fresh Bundle holding the value under "email" or "user". Each direction
 * class compares and hashes by its single argument, so two directions for the same action and
 * value are equal.
 */
package fr.synonia.auth.ui.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import fr.synonia.auth.R
import fr.synonia.auth.network.model.APIUser
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way to get directions, and
 * callers receive them typed as NavDirections.
 */
public class LoginFragmentDirections private constructor() {
  public companion object {
    public fun actionLoginFragmentToForgottenPasswordFragment(email: String?): NavDirections =
        ActionLoginFragmentToForgottenPasswordFragment(email)

    public fun actionLoginFragmentToSignUpCreateAccountFragment(email: String?): NavDirections =
        ActionLoginFragmentToSignUpCreateAccountFragment(email)

    /**
     * Unlike the email factories, user is non-null, so a fill-account direction always carries an
     * APIUser.
     */
    public fun actionLoginFragmentToSignUpFillAccountFragment(user: APIUser):
        NavDirections = ActionLoginFragmentToSignUpFillAccountFragment(user)

    public fun actionLoginFragmentToSignUpMergeAccountFragment(email: String?): NavDirections =
        ActionLoginFragmentToSignUpMergeAccountFragment(email)
  }

  private class ActionLoginFragmentToForgottenPasswordFragment(
    private val email: String?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_loginFragment_to_forgottenPasswordFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // A null email is still stored under the "email" key, so the Bundle holds that key with a
        // null value.
        result.putString("email", this.email)
        return result
      }

    public override fun hashCode(): Int {
      // A null email hashes to 0, which keeps hashing consistent with equals treating two null
      // emails as equal.
      val result = email?.hashCode() ?: 0
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Comparing exact classes keeps directions to different destinations unequal even when they
      // carry the same email.
      if (other == null || other::class.java != ActionLoginFragmentToForgottenPasswordFragment::class.java) return false

      other as ActionLoginFragmentToForgottenPasswordFragment
      // A same-instance check returns early, before the class check and the field comparison.
      return (email == other.email)
    }

    public override fun toString(): String =
        "ActionLoginFragmentToForgottenPasswordFragment(email=$email)"
  }

  private class ActionLoginFragmentToSignUpCreateAccountFragment(
    private val email: String?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_loginFragment_to_signUpCreateAccountFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
      }

    public override fun hashCode(): Int {
      val result = email?.hashCode() ?: 0
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class.java != ActionLoginFragmentToSignUpCreateAccountFragment::class.java) return false

      other as ActionLoginFragmentToSignUpCreateAccountFragment
      return (email == other.email)
    }

    public override fun toString(): String =
        "ActionLoginFragmentToSignUpCreateAccountFragment(email=$email)"
  }

  private class ActionLoginFragmentToSignUpFillAccountFragment(
    private val user: APIUser
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_loginFragment_to_signUpFillAccountFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The type check runs only when arguments are requested. Parcelable is preferred over
        // Serializable, and if APIUser implements neither, getArguments throws rather than the
        // factory.
        if (Parcelable::class.java.isAssignableFrom(APIUser::class.java)) {
          result.putParcelable("user", this.user as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(APIUser::class.java)) {
          result.putSerializable("user", this.user as Serializable)
        } else {
          throw UnsupportedOperationException(APIUser::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }

    public override fun hashCode(): Int {
      // Hashing and equality delegate to APIUser, so two directions match only when APIUser's own
      // equals says the users match.
      val result = user.hashCode()
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class.java != ActionLoginFragmentToSignUpFillAccountFragment::class.java) return false

      other as ActionLoginFragmentToSignUpFillAccountFragment
      return (user == other.user)
    }

    public override fun toString(): String = "ActionLoginFragmentToSignUpFillAccountFragment(user=$user)"
  }

  private class ActionLoginFragmentToSignUpMergeAccountFragment(
    private val email: String?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_loginFragment_to_signUpMergeAccountFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // This uses the same "email" key and null handling as the forgotten-password direction;
        // only the action id differs.
        result.putString("email", this.email)
        return result
      }

    public override fun hashCode(): Int {
      val result = email?.hashCode() ?: 0
      return result
    }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class.java != ActionLoginFragmentToSignUpMergeAccountFragment::class.java) return false

      other as ActionLoginFragmentToSignUpMergeAccountFragment
      return (email == other.email)
    }

    public override fun toString(): String =
        "ActionLoginFragmentToSignUpMergeAccountFragment(email=$email)"
  }
}
