/*
 * Typed arguments for the fill-account screen, holding its one required user. toBundle writes the
 * user under the key user, and fromBundle reads it back from the same key. The two methods must
 * therefore agree on that key and on APIUser being Parcelable or Serializable.
 */
package fr.synonia.auth.ui.signup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import fr.synonia.auth.network.model.APIUser
import java.io.Serializable

data class SignUpFillAccountFragmentArgs(val user: APIUser) : NavArgs {
    @SuppressWarnings("CheckResult")
    fun toBundle(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(APIUser::class.java)) {
            result.putParcelable("user", this.user as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(APIUser::class.java)) {
            result.putSerializable("user", this.user as Serializable)
        } else {
            throw UnsupportedOperationException(APIUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignUpFillAccountFragmentArgs {
            // Using this class's own loader lets the bundle rebuild the app's APIUser type when it
            // is read.
            bundle.classLoader = SignUpFillAccountFragmentArgs::class.java.classLoader
            val user : APIUser?
            if (bundle.containsKey("user")) {
                // A missing key, a stored null, or an APIUser that is neither Parcelable nor
                // Serializable each throws, so any instance built here holds a non-null user.
                if (Parcelable::class.java.isAssignableFrom(APIUser::class.java) || Serializable::class.java.isAssignableFrom(APIUser::class.java)) {
                    user = bundle.get("user") as APIUser?
                    if (user == null) {
                        throw IllegalArgumentException("Argument \"user\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(APIUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"user\" is missing and does not have an android:defaultValue")
            }
            return SignUpFillAccountFragmentArgs(user)
        }
    }
}
