// Stand-in for the view properties that the Kotlin Android Extensions plugin generated from the
// layout nrjauth_fragment_modify_email (the plugin can't run in this build): each property looks its
// view up by id in the fragment's view.
package kotlinx.android.synthetic.main.nrjauth_fragment_modify_email

import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fr.synonia.auth.R

val Fragment.imgModifyEmailBack: ImageView get() = requireView().findViewById(R.id.imgModifyEmailBack)
val Fragment.tilModifyEmailNewEmail: TextInputLayout get() = requireView().findViewById(R.id.tilModifyEmailNewEmail)
val Fragment.editModifyEmailNewEmail: TextInputEditText get() = requireView().findViewById(R.id.editModifyEmailNewEmail)
val Fragment.btnModifyEmail: Button get() = requireView().findViewById(R.id.btnModifyEmail)
val Fragment.pgbModifyEmail: ProgressBar get() = requireView().findViewById(R.id.pgbModifyEmail)
