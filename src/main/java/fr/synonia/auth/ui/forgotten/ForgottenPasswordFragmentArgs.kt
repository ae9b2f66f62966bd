/*
 * Moves the forgotten-password screen's email argument to and from a Bundle under the key "email".
 */
package fr.synonia.auth.ui.forgotten

import android.os.Bundle
import androidx.navigation.NavArgs

data class ForgottenPasswordFragmentArgs(val email: String?) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("email", this.email)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ForgottenPasswordFragmentArgs {
      bundle.classLoader = ForgottenPasswordFragmentArgs::class.java.classLoader
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
      } else {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      return ForgottenPasswordFragmentArgs(__email)
    }
  }
}
