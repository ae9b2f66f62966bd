/*
 * Holds the sign-up screen's navigation argument, a nullable email, and converts it to and from a
 * Bundle.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class SignUpCreateAccountFragmentArgs(
  val email: String?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Always writes the key, even for a null email, so fromBundle on the result does not throw.
    result.putString("email", this.email)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SignUpCreateAccountFragmentArgs {
      bundle.setClassLoader(SignUpCreateAccountFragmentArgs::class.java.classLoader)
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      return SignUpCreateAccountFragmentArgs(__email)
    }
  }
}
