// Stand-in for the view properties that the Kotlin Android Extensions plugin generated from the
// layout nrjauth_fragment_login (the plugin can't run in this build): each property looks its
// view up by id in the fragment's view.
package kotlinx.android.synthetic.main.nrjauth_fragment_login

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fr.synonia.auth.R

/**
 * requireView() throws IllegalStateException once the fragment has no view, unlike the plugin's
 * properties, which gave null then; each access also looks the view up again, where the plugin
 * kept a per-fragment cache.
 */
val Fragment.imgLoginClose: ImageView get() = requireView().findViewById(R.id.imgLoginClose)
val Fragment.imgLoginBack: ImageView get() = requireView().findViewById(R.id.imgLoginBack)
val Fragment.imgLoginIcons: ImageView get() = requireView().findViewById(R.id.imgLoginIcons)
val Fragment.txtLoginOnBoardingText: TextView get() = requireView().findViewById(R.id.txtLoginOnBoardingText)
val Fragment.tilLoginUsername: TextInputLayout get() = requireView().findViewById(R.id.tilLoginUsername)
val Fragment.editLoginUsername: TextInputEditText get() = requireView().findViewById(R.id.editLoginUsername)
val Fragment.tilLoginPassword: TextInputLayout get() = requireView().findViewById(R.id.tilLoginPassword)
val Fragment.editLoginPassword: TextInputEditText get() = requireView().findViewById(R.id.editLoginPassword)
val Fragment.txtLoginForgottenPassword: TextView get() = requireView().findViewById(R.id.txtLoginForgottenPassword)
val Fragment.btnLoginContinue: Button get() = requireView().findViewById(R.id.btnLoginContinue)
val Fragment.btnLoginConnect: Button get() = requireView().findViewById(R.id.btnLoginConnect)
val Fragment.txtLoginOr: TextView get() = requireView().findViewById(R.id.txtLoginOr)
val Fragment.btnLoginGoogle: Button get() = requireView().findViewById(R.id.btnLoginGoogle)
val Fragment.txtLoginQuestionAccount: TextView get() = requireView().findViewById(R.id.txtLoginQuestionAccount)
val Fragment.txtLoginCreateAccount: TextView get() = requireView().findViewById(R.id.txtLoginCreateAccount)
