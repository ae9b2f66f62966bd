/*
 * Holds the single nullable email argument for the merge-account screen; toBundle and fromBundle
 * both use the key "email", so a Bundle made by toBundle always reads back to an equal object.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import androidx.navigation.NavArgs

data class SignUpMergeAccountFragmentArgs(
        val email: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): SignUpMergeAccountFragmentArgs {
            bundle.setClassLoader(SignUpMergeAccountFragmentArgs::class.java.getClassLoader())
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return SignUpMergeAccountFragmentArgs(__email)
        }
    }
}
